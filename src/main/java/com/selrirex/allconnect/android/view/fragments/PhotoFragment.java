/*
 * Shows a grid of photos for an album, a timeline or neither, acting as the view that a
 * PhotoListPresenter fills. The factory methods put the album or timeline into the arguments and
 * onAttach reads them back. onActivityCreated injects the presenter, each onResume attaches it
 * with the chosen source, and onPause detaches it. The presenter pushes MediaInfo items into a
 * PhotoAdapter and reports errors, which go to the host activity as content errors. A tap on a
 * photo and the result of the slideshow settings dialog both hand the adapter's full item list to
 * the presenter.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.adapters.PhotoAdapter;
import com.selrirex.allconnect.android.view.dialogs.SlideshowSettingsDialog;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.BaseVisibilityFragment;
import unnamed.ComponentProvider;
import unnamed.FragmentListener;
import unnamed.PhotoListPresenter;
import unnamed.PhotoView;

/**
 * A PhotoFragment to show a grid of photos of a timeline or an album.
 */
public class PhotoFragment extends BaseVisibilityFragment implements PhotoView {

	/**
	 * Set only by the component inject call in onActivityCreated; onResume, onPause and the click
	 * handlers rely on that having run first.
	 */
	@Inject
	public PhotoListPresenter presenter;

	@InjectView(R.id.gridRecyclerView)
	RecyclerView gridView;
	@InjectView(R.id.float_button_slideshow)
	FloatingActionButton fab;

	/**
	 * Holds a GridLayoutManager, which extends LinearLayoutManager, so the vertical orientation
	 * can be set through this type.
	 */
	private LinearLayoutManager layoutManager;

	private PhotoAdapter adapter;

	/**
	 * The host activity, cast in onAttach and cleared in onDetach; playStream and queueStream skip
	 * their call while it is null.
	 */
	private PhotoListener listener;

	private PhotoAdapter.OnPhotoClickListener itemClickListener;

	/**
	 * These decide how onResume attaches the presenter: the album wins if both are present, and
	 * with neither the presenter is attached with no source.
	 */
	private AlbumInfo albumInfo;
	private TimelineInfo timelineInfo;

	public interface PhotoListener extends FragmentListener {

		void playStream(StreamToken token, int position);

		void showImage(StreamToken token);
	}

	public interface PhotoComponent {
		PhotoFragment inject(PhotoFragment fragment);
	}

	/**
	 * Use the static factories instead; they fill the argument bundle that onAttach reads.
	 */
	@Deprecated
	public PhotoFragment() {
	}

	/**
	 * The key must match the one onAttach reads; putting the info in the arguments lets it come
	 * back when the fragment is recreated from them.
	 */
	public static Fragment newInstanceForTimeline(TimelineInfo info) {
		Fragment fragment = new PhotoFragment();
		Bundle b = new Bundle();
		b.putParcelable("TIMELINE_INFO_ARG", info);
		fragment.setArguments(b);
		return fragment;
	}

	public static Fragment newInstanceForAlbum(AlbumInfo info) {
		Fragment fragment = new PhotoFragment();
		Bundle b = new Bundle();
		b.putParcelable("ALBUM_INFO_ARG", info);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * A dialog already shown under the same tag is removed in the same transaction before the new
	 * one is added, so at most one settings dialog with this tag remains. Request code 88950 is
	 * what onActivityResult matches to read the chosen interval.
	 */
	public void showSlideshowSettings() {
		final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		final Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(
				"SlideshowSettingsDialog");
		if (prev != null) {
			ft.remove(prev);
		}

		DialogFragment f = (DialogFragment) SlideshowSettingsDialog.newInstance();
		f.setTargetFragment(this, 88950);
		f.show(ft, "SlideshowSettingsDialog");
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
	 * Stops any scroll in progress and always reports no content, whatever the adapter holds.
	 */
	@Override
	public boolean hasContent() {
		gridView.stopScroll();
		return false;
	}

	@Override
	public void playStream(StreamToken token, final int position) {
		if (listener != null) {
			listener.playStream(token, position);
		}
	}

	/**
	 * A queued stream is passed to the listener's showImage, so it is shown as a single image.
	 */
	@Override
	public void queueStream(StreamToken token) {
		if (listener != null) {
			listener.showImage(token);
		}
	}

	@Override
	public void showMediaInfo(MediaInfo mediaInfo) {
		adapter.addItem(mediaInfo);
	}

	/**
	 * The activity must implement ComponentProvider and its component must implement
	 * PhotoComponent, or the casts throw ClassCastException.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((PhotoComponent) ((ComponentProvider)getActivity()).getComponent()).inject(this);

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.photo);
	}

	/**
	 * Only code 88950 with RESULT_OK starts a slideshow, and a missing SLIDESHOW_INTERVAL extra
	 * gives 0. The current adapter items are passed, so the slideshow covers what the grid has
	 * loaded so far.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 88950:
			if (resultCode == Activity.RESULT_OK) {
				int interval = data.getIntExtra("SLIDESHOW_INTERVAL", 0);
				presenter.startPhotoSlideShow(adapter.getItems(), interval);
			}
			break;
		}
	}

	/**
	 * The activity must implement PhotoListener or the cast throws; without arguments both source
	 * fields stay null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (PhotoListener) activity;

		Bundle bundle = getArguments();

		if (bundle != null) {
			albumInfo = bundle.getParcelable("ALBUM_INFO_ARG");
			timelineInfo = bundle.getParcelable("TIMELINE_INFO_ARG");
		}
	}

	/**
	 * Registers for options menu callbacks so that onPrepareOptionsMenu runs for this fragment.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid_slideshow, container, false);
		ButterKnife.inject(this, view);

		// The column count comes from the small_grid_columns integer resource, so it can vary with
		// screen configuration.
		layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.small_grid_columns));
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		gridView.setLayoutManager(layoutManager);
		gridView.setHasFixedSize(true);
		gridView.setItemAnimator(new DefaultItemAnimator());
		return view;
	}

	/**
	 * From here on, playStream and queueStream do nothing.
	 */
	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	/**
	 * Pairs with the attach in onResume, so the presenter is bound to this view only while it is
	 * resumed.
	 */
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

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu so that onPrepareOptionsMenu hides the layout setting item on this
		// screen.
		getActivity().supportInvalidateOptionsMenu();

		if (albumInfo != null) {
			presenter.attachAlbum(this, albumInfo, getActivity().getLocalClassName());
		} else if (timelineInfo != null) {
			presenter.attachTimeline(this, timelineInfo, getActivity().getLocalClassName());
		} else {
			presenter.attach(this, getActivity().getLocalClassName());
		}

		// A null device id is reported as an unavailable device. The id LOCAL_DEVICE_ID hides the
		// slideshow button, and it is matched ignoring case, so local_device_id also counts. Any
		// other id shows the button.
		String targetDeviceId = presenter.getDeviceId();
		if (targetDeviceId == null) {
			showDeviceUnavailable();
		} else if ("LOCAL_DEVICE_ID".equalsIgnoreCase(targetDeviceId)) {
			fab.setVisibility(View.GONE);
		} else {
			fab.setVisibility(View.VISIBLE);

		}
	}

	@OnClick(R.id.float_button_slideshow)
	void onSlideshowClicked() {
		showSlideshowSettings();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Built here, after onCreateView has bound gridView; a new adapter is made each time the
		// view is recreated, so items from an earlier view are not carried over.
		adapter = new PhotoAdapter();
		itemClickListener = new PhotoAdapter.OnPhotoClickListener() {
			@Override
			public void onItemClick(final int position) {
				// The presenter gets the whole loaded list plus the tapped index, for example
				// position 4 of 20 loaded photos.
				presenter.playPhoto(adapter.getItems(), position);
			}
		};
		adapter.setListener(itemClickListener);
		gridView.setAdapter(adapter);
	}

	/**
	 * Connection and authentication failures, like disconnection and an unavailable device, all
	 * end in the listener's onContentError.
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
