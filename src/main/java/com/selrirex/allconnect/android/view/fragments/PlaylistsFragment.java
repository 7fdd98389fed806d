/*
 * Shows playlists in a grid as the view a PlaylistPresenter drives, with both presenter and
 * adapter injected from the host activity's component. onCreateView builds the click listener, and
 * onActivityCreated injects, then sets that listener on the adapter and the adapter on the grid.
 * onResume and onPause attach and detach the presenter. Playlist taps ask the presenter to show a
 * playlist and queue taps ask it to queue one. The presenter answers with added playlists, a
 * queued-count message, a selected playlist or an error snackbar.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.streambels.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.BaseVisibilityFragment;
import unnamed.ComponentProvider;
import unnamed.FragmentListener;
import unnamed.PlaylistPresenter;
import unnamed.PlaylistsView;
import unnamed.SnackbarUtils;
import unnamed.StreamException;

public class PlaylistsFragment extends BaseVisibilityFragment implements PlaylistsView {
	@Inject
	public PlaylistPresenter presenter;

	/**
	 * Injected, not built here, so it is null until onActivityCreated runs the component.
	 */
	@Inject
	public PlaylistsAdapter adapter;

	@InjectView(R.id.gridRecyclerView)
	RecyclerView gridView;

	private PlaylistsListener listener;
	/**
	 * Created in onCreateView and handed to the adapter in onActivityCreated, which runs later, so
	 * the adapter gets the listener built for the current view.
	 */
	private PlaylistsAdapter.PlaylistClickListener itemListener;

	public interface PlaylistsListener extends FragmentListener {
		void onPlaylistSelected(PlaylistInfo playlist);
	}

	public interface PlaylistsComponent {
		PlaylistsFragment inject(PlaylistsFragment fragment);
	}

	/**
	 * No arguments are set, so each instance has no source of its own.
	 */
	public static Fragment newInstance() {
		return new PlaylistsFragment();
	}

	@Override
	public void showDisconnected() {
		listener.onContentError();
	}

	@Override
	public void showDeviceUnavailable() {
		listener.onContentError();
	}

	@Override
	public void showConnected() {

	}

	@Override
	public void showDeviceReady() {

	}

	@Override
	public void clearItems() {
		adapter.clear();
	}

	/**
	 * Stops scrolling and always answers false.
	 */
	@Override
	public boolean hasContent() {
		gridView.stopScroll();
		return false;
	}

	/**
	 * Each call appends one playlist together with its tracks; clearItems empties the adapter
	 * again.
	 */
	@Override
	public void showPlaylistTracks(Pair<PlaylistInfo, List<MediaInfo>> queuePlaylist) {
		adapter.addPlaylist(queuePlaylist);
	}

	/**
	 * The count picks the plural form and also fills it, so 3 gives the plural text for 3, and
	 * that phrase is inserted into add_to_queue. The text and stream token reach onAdRequired only
	 * while a listener is attached.
	 */
	@Override
	public void informPlaylistQueued2(PlaylistInfo playlistInfo, int numberOfMediaQueued, StreamToken streamToken) {
		String messageText = getString(R.string.add_to_queue, getResources()
				.getQuantityString(R.plurals.numberOfSongs, numberOfMediaQueued, numberOfMediaQueued));
		if (this.listener != null) {
			this.listener.onAdRequired(messageText, streamToken);
		}
	}

	@Override
	public void onPlaylistSelected(PlaylistInfo playlistInfo) {
		if (listener != null) {
			listener.onPlaylistSelected(playlistInfo);
		}
	}

	/**
	 * Shows the exception's error message in a snackbar on the host activity.
	 */
	@Override
	public void informQueueFailed(StreamException ex) {
		SnackbarUtils.showTextSnackbar(getActivity(), ex.getErrorMessage());
	}

	/**
	 * The adapter can be set on the grid only after injection supplies it. The activity must
	 * implement ComponentProvider and its component PlaylistsComponent.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((PlaylistsComponent) ((ComponentProvider)getActivity()).getComponent()).inject(this);

		adapter.setListener(itemListener);
		gridView.setAdapter(adapter);
	}

	/**
	 * Throws ClassCastException if the activity does not implement PlaylistsListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (PlaylistsListener) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid, container, false);
		ButterKnife.inject(this, view);

		// The column count comes from the large_grid_columns integer resource.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(
				R.integer.large_grid_columns));
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridView.setLayoutManager(layoutManager);
		gridView.setHasFixedSize(true);
		gridView.setItemAnimator(new DefaultItemAnimator());

		// Both clicks forward only the playlist to the presenter; the position is not used.
		itemListener = new PlaylistsAdapter.PlaylistClickListener() {
			@Override
			public void onPlaylistClick(PlaylistInfo playlistInfo, int position) {
				presenter.showPlaylist(playlistInfo);
			}

			@Override
			public void onQueueClick(PlaylistInfo playlistInfo, int position) {
				presenter.queuePlaylist(playlistInfo);
			}
		};

		return view;
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		presenter.detach();
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_layout_setting).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Rebuilds the menu so onPrepareOptionsMenu hides the layout item, then attaches the presenter
	 * under the activity's class name; onPause undoes the attach.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().invalidateOptionsMenu();
		presenter.attach(this, getActivity().getLocalClassName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Connection and authentication errors, like the other error reports, all collapse to
	 * onContentError on the host.
	 */
	@Override
	public void showConnectionError() {
		listener.onContentError();
	}

	@Override
	public void showAuthenticationRequired() {
		listener.onContentError();
	}
}
