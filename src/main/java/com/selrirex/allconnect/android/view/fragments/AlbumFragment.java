/*
 * Lists albums in a grid or in a single column, either for one artist passed in the arguments or
 * with no artist, and serves as the view of an AlbumQueuePresenter. onActivityCreated injects the
 * presenter and adapter from the host activity's component, picks the layout manager from the
 * stored layout mode, and routes album clicks and queue taps to the presenter. The presenter is
 * attached with the artist in onResume and detached in onPause. In between it fills the adapter,
 * opens albums through the host's AlbumFragmentListener, and reports queued albums so the host can
 * show a message. Choosing the layout menu item rebuilds the layout manager for the current mode.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.StreamException;
import unnamed.ComponentProvider;
import unnamed.AlbumQueuePresenter;
import unnamed.AlbumView;
import unnamed.FragmentListener;
import unnamed.BaseVisibilityFragment;
import unnamed.LoadingIndicator;
import unnamed.SnackbarUtils;
import unnamed.AppUtils;
import unnamed.MediaType2;
import unnamed.Logger;

public class AlbumFragment extends BaseVisibilityFragment implements AlbumView {

    /**
     * Host activity callbacks; onAttach casts the activity to this type.
     */
    public interface AlbumFragmentListener extends FragmentListener {
        void onAlbumSelected(final AlbumInfo selectedAlbum);
    }

    public interface AlbumFragmentComponent {
        AlbumFragment inject(final AlbumFragment albumFragment);
    }

    private static final String ARTIST_INFO_ARG = "ARTIST_INFO_ARG";

    public static Fragment newInstance() {
        return new AlbumFragment();
    }

    /**
     * The artist goes into the arguments bundle and onAttach reads it back; newInstance leaves
     * artistInfo null.
     */
    public static Fragment newInstanceForArtist(final ArtistInfo artistInfo) {
        final AlbumFragment fragment = new AlbumFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARTIST_INFO_ARG, artistInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject
    public AlbumQueuePresenter presenter;
    @Inject
    public AlbumInfoAdapter adapter;

    @InjectView(R.id.gridRecyclerView)
    RecyclerView recyclerView;
    private ArtistInfo artistInfo;
    /**
     * Replaced together with the adapter's view mode, both in onActivityCreated and in
     * updateLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Cleared in onDetach; the queue and open callbacks check it for null, while the error
     * callbacks expect it to be set.
     */
    private AlbumFragmentListener listener;

    @Override
    public void onAlbumQueued(final AlbumInfo albumInfo, final int songCnt, final StreamToken token) {
        // The device's media type picks the plural wording; for example, AUDIO with songCnt 3
        // formats numberOfSongs with 3 and inserts the result into add_to_queue.
        final MediaType2 mediaType = presenter.getDeviceState();
        // Starts empty, so a media type outside the three cases still yields the add_to_queue
        // text, just with an empty count.
        String quantityString = "";
        switch (mediaType) {
            case AUDIO:
                quantityString = getResources().getQuantityString(R.plurals.numberOfSongs, songCnt, songCnt);
                break;
            case VIDEO:
                quantityString = getResources().getQuantityString(R.plurals.numberOfVideos, songCnt, songCnt);
                break;
            case IMAGE:
                quantityString = getResources().getQuantityString(R.plurals.numberOfPhotos, songCnt, songCnt);
                break;
        }
        final String text = getString(R.string.add_to_queue, quantityString);
        // The message and token reach the host only while the fragment is attached.
        if (listener != null) {
            listener.onAdRequired(text, token);
        }
    }

    private int getLayoutMode() {
        return AppUtils.getDefaultLayoutMode(getActivity());
    }

    /**
     * Stops any scroll in progress and reports no content in every case.
     */
    @Override
    public boolean hasContent() {
        recyclerView.stopScroll();
        return false;
    }

    @Override
    public void showAlbumError(final StreamException ex) {
        SnackbarUtils.showTextSnackbar(getActivity(), ex.getErrorMessage());
    }

    @Override
    public void clearItems() {
        adapter.clear();
    }

    @Override
    public void openAlbum(final AlbumInfo info) {
        if (listener != null) {
            listener.onAlbumSelected(info);
        }
    }

    @Override
    public void addAlbum(final AlbumInfo info) {
        adapter.addAlbum(info);
    }

    @Override
    public void showAuthenticationRequired() {
        // Each connection or authentication failure is reported to the host the same way, through
        // onContentError.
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

    /**
     * The connected and device-ready states cause no change in this view.
     */
    @Override
    public void showConnected() {

    }

    @Override
    public void showDeviceReady() {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection has to come first, because the adapter and presenter used below are null until
        // it returns.
        final AlbumFragmentComponent component = (AlbumFragmentComponent) ((ComponentProvider) getActivity()).getComponent();
        component.inject(this);

        final int layoutMode = getLayoutMode();
        // layout mode 1 is the grid layout
        if (layoutMode == 1) {
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        // The adapter gets the same mode so its item views match the chosen layout manager.
        adapter.setViewMode(layoutMode);
        adapter.setListener(new AlbumInfoAdapter.AlbumActionListener() {
            @Override
            public void onAlbumClick(final AlbumInfo item, final int position) {
                Logger.debug("Item %s appended", item.getTitle());
                presenter.onAlbumClicked(item);
            }

            @Override
            public void onAlbumQueue(final AlbumInfo item, final int position) {
                Logger.debug("Queue clicked for %s", item.getTitle());
                presenter.queueAlbum(item);
            }
        });
        // Wired here rather than in onCreateView because the adapter exists only after injection.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast fails if the host activity does not implement AlbumFragmentListener.
        listener = (AlbumFragmentListener) activity;

        final Bundle args = getArguments();
        if (args != null) {
            artistInfo = args.getParcelable(ARTIST_INFO_ARG);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Declares a menu so that onPrepareOptionsMenu runs and can show the layout toggle.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, root);

        return root;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_layout_setting) {
            // Update layout managers
            updateLayoutManager();
        }
        // Every item is reported as handled, including items other than the layout toggle.
        return true;
    }

    /**
     * Re-reads the stored layout mode and swaps in a matching layout manager; resetting the
     * adapter and notifying it makes existing items rebind with the new view mode.
     */
    private void updateLayoutManager() {
        final int layoutMode = getLayoutMode();
        if (layoutMode == 1) {
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setViewMode(layoutMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Hides any loading indicator; detaching the presenter pairs with attachArtistView in
        // onResume.
        LoadingIndicator.hide(getView());
        presenter.detach();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem layoutItem = menu.findItem(R.id.action_layout_setting);
        // Shows the layout toggle, which ArtistsFragment hides.
        layoutItem.setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Invalidating the menu makes onPrepareOptionsMenu run again for this fragment.
        getActivity().supportInvalidateOptionsMenu();
        // artistInfo is null for an instance made by newInstance, and it is passed to the
        // presenter as it is.
        presenter.attachArtistView(this, artistInfo, getActivity().getLocalClassName());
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
