/*
 * Shows artists in a fixed grid and serves as the view of an ArtistPresenter. onCreateView binds
 * the list, sets a grid layout manager and builds the click listener. onActivityCreated then
 * injects the presenter and adapter from the host activity's component and connects both to the
 * list. The presenter is attached in onResume and detached in onPause. While attached, it fills or
 * clears the adapter, opens an artist through the host's ArtistsFragmentListener, and reports
 * queued artists so the host can show a message.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.StreamException;
import unnamed.ComponentProvider;
import unnamed.ArtistPresenter;
import unnamed.ArtistView;
import unnamed.FragmentListener;
import unnamed.BaseVisibilityFragment;
import unnamed.SnackbarUtils;

public class ArtistsFragment extends BaseVisibilityFragment implements ArtistView {

    /**
     * Host activity callbacks; onAttach casts the activity to this type.
     */
    public interface ArtistsFragmentListener extends FragmentListener {
        void onArtistSelected(final ArtistInfo selectedArtist);
    }

    public interface ArtistsFragmentComponent {
        ArtistsFragment inject(final ArtistsFragment artistsFragment);
    }

    public static Fragment newInstance() {
        return new ArtistsFragment();
    }

    @Inject
    public ArtistPresenter presenter;
    @Inject
    public ArtistsAdapter adapter;

    @InjectView(R.id.gridRecyclerView)
    RecyclerView artistsList;

    private ArtistsFragmentListener listener;
    /**
     * Created in onCreateView and handed to the adapter in onActivityCreated, which the lifecycle
     * runs afterwards.
     */
    private ArtistsAdapter.ArtistActionListener artistListener;

    @Override
    public void onArtistQueued(final ArtistInfo artistInfo, final int songCnt, final StreamToken token) {
        // Songs are the only unit used here, whatever the media type; for example, songCnt 1 picks
        // the singular form of numberOfSongs.
        final String quantityString = getResources().getQuantityString(R.plurals.numberOfSongs, songCnt, songCnt);
        final String text = getString(R.string.add_to_queue, quantityString);
        // The host receives the message only while attached, since onDetach clears the listener.
        if (listener != null) {
            listener.onAdRequired(text, token);
        }
    }

    @Override
    public void showArtistError(final StreamException ex) {
        SnackbarUtils.showTextSnackbar(getActivity(), ex.getErrorMessage());
    }

    @Override
    public void clearItems() {
        adapter.clear();
    }

    @Override
    public void openArtist(final ArtistInfo info) {
        if (listener != null) {
            listener.onArtistSelected(info);
        }
    }

    @Override
    public void addArtist(final ArtistInfo info) {
        adapter.addArtist(info);
    }

    @Override
    public void showAuthenticationRequired() {
        // All four failure states are forwarded identically, through onContentError.
        listener.onContentError();
    }

    @Override
    public void showDeviceUnavailable() {
        listener.onContentError();
    }

    @Override
    public void showDisconnected() {
        listener.onContentError();
    }

    @Override
    public void showConnectionError() {
        listener.onContentError();
    }

    @Override
    public void showConnected() {
    }

    @Override
    public void showDeviceReady() {
    }

    @Override
    public boolean hasContent() {
        // Stops any scroll in progress and reports no content in every case.
        artistsList.stopScroll();
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection must come before the adapter calls below, since the adapter is null until
        // then.
        final ArtistsFragmentComponent injector = (ArtistsFragmentComponent) ((ComponentProvider) getActivity()).getComponent();
        injector.inject(this);

        // artistListener was built in onCreateView, which runs before this method, so it is
        // already set here.
        adapter.setListener(artistListener);
        artistsList.setAdapter(adapter);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = (ArtistsFragmentListener) activity;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, root);

        // set artist list has fixed size
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.large_grid_columns));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        artistsList.setLayoutManager(layoutManager);
        artistsList.setHasFixedSize(true);
        artistsList.setItemAnimator(new DefaultItemAnimator());
        // The callbacks read presenter when a click happens rather than when the listener is
        // built, so the later injection in onActivityCreated is in place before the first click.
        artistListener = new ArtistsAdapter.ArtistActionListener() {
            @Override
            public void onArtistClick(final ArtistInfo item, final int position) {
                presenter.onArtistSelected(item);
            }

            @Override
            public void onArtistQueue(final ArtistInfo item, final int position) {
                presenter.queueArtist(item);
            }
        };

        return root;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Paired with attach in onResume.
        presenter.detach();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem layoutItem = menu.findItem(R.id.action_layout_setting);
        // Hides the layout toggle, since this list has only the grid layout.
        layoutItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs onPrepareOptionsMenu so the toggle is hidden while this fragment is shown.
        getActivity().supportInvalidateOptionsMenu();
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

}
