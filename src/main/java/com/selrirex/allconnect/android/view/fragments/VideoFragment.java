/*
 * Shows the videos of an album, a timeline or the default source in a RecyclerView that switches
 * between a grid and a vertical list. The host activity must implement VideoFragmentListener and
 * ComponentHolder. onAttach takes the listener and arguments, and onCreateView binds views and
 * builds the adapter callbacks. onActivityCreated then injects the presenter and wires the layout
 * manager and adapter. On resume the presenter is attached for the chosen source and pushes
 * results back through the TrackView methods, and on pause it is detached. Adapter taps go to the
 * presenter, while media selection and stream tokens go out to the activity.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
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
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.adapters.VideoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.ComponentHolder;
import unnamed.FragmentListener;
import unnamed.StreamException;
import unnamed.TrackPresenter;
import unnamed.TrackView;
import unnamed.BaseVisibilityFragment;
import unnamed.SnackbarUtils;
import unnamed.AppUtils;

/**
 * Fragment component :  Displays list of videos as mosaic grid or list
 */
public class VideoFragment extends BaseVisibilityFragment
                           implements TrackView {

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type.
     */
    public interface VideoFragmentListener extends FragmentListener {

        void openStream(StreamToken token, boolean stream);

        void showImage(StreamToken token);

        public void onMediaSelected(MediaInfo mediaItem);
    }

    /**
     * Injects the presenter; onActivityCreated casts the activity's component to this type, so
     * that component must implement it.
     */
    public interface VideoFragmentComponent {

        VideoFragment inject(VideoFragment fragment);
    }

    /**
     * Argument keys; each factory method stores one of them and onAttach reads both.
     */
    private static final String ALBUM_INFO_ARG = "ALBUM_INFO_ARG";
    private static final String TIMELINE_INFO_ARG = "TIMELINE_INFO_ARG";

    /**
     * Set in onAttach and cleared in onDetach; onMediaSelected and onStreamToken drop events while
     * it is null.
     */
    private VideoFragmentListener listener;

    @Inject
    public TrackPresenter presenter;

    @InjectView(R.id.gridRecyclerView)
    RecyclerView recyclerView;

    private VideoAdapter adapter;

    /**
     * Created in onCreateView and handed to the adapter in onActivityCreated, which runs later, so
     * the adapter receives a non-null listener.
     */
    private VideoAdapter.VideoActionListener adapterListener;

    /**
     * Each factory sets only one of these; onResume prefers albumInfo, then timelineInfo, else the
     * default source.
     */
    private AlbumInfo albumInfo;
    private TimelineInfo timelineInfo;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Used by the factory methods; without arguments the fragment shows the default source.
     */
    @Deprecated
    public VideoFragment() {
    }

    /**
     * Runs from the layout menu action and rebuilds the layout manager from the stored mode.
     * Setting the adapter again makes the RecyclerView re-bind its items under the new manager.
     * The adapter receives the mode value itself, not the column count, so grid mode gives it 1.
     */
    private void updateLayoutManager() {
        int viewType = AppUtils.getDefaultLayoutMode(getActivity());
        // 1 selects the grid layout, anything else a list
        if (viewType == 1) {
            layoutManager = new GridLayoutManager(getActivity(),
                    getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setColumnCount(viewType);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Presenter injection needs the activity's component, so it happens here. recyclerView and
        // adapterListener already exist because onCreateView has run.
        super.onActivityCreated(savedInstanceState);
        ((VideoFragmentComponent) ((ComponentHolder)
                getActivity()).getComponent()).inject(this);
        int viewType = AppUtils.getDefaultLayoutMode(getActivity());
        if (viewType == 1) {
            layoutManager = new GridLayoutManager(getActivity(),
                    getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager)layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        adapter = new VideoAdapter();
        adapter.setListener(adapterListener);
        adapter.setColumnCount(viewType);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement VideoFragmentListener.
        listener = (VideoFragmentListener)activity;
        Bundle args = getArguments();
        if (args != null) {
            albumInfo = args.getParcelable(ALBUM_INFO_ARG);
            timelineInfo = args.getParcelable(TIMELINE_INFO_ARG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Set true to tell that this fragment has menu
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, rootView);
        // Null items from the adapter are ignored; a tap hands the item to the presenter's click
        // handling and a queue action asks it to play the video.
        adapterListener = new VideoAdapter.VideoActionListener() {
            @Override
            public void onVideoSelected(MediaInfo item) {
                if (item != null)
                    presenter.onVideoClicked(item);
            }

            @Override
            public void onVideoQueued(MediaInfo item) {
                if (item != null)
                    presenter.playVideo(item);
            }
        };
        return rootView;
    }

    @Override
    public void onDetach() {
        // Drops the references to activity-side objects once the fragment leaves its activity.
        listener = null;
        adapterListener = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_layout_setting) {
            updateLayoutManager();
        }
        // Returns true for every item, so all menu items count as handled here even though only
        // the layout action does anything.
        return true;
    }

    @Override
    public void onPause() {
        // Stops presenter updates while the fragment is paused; onResume attaches it again.
        presenter.detach();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_layout_setting).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu so onPrepareOptionsMenu shows the layout action for this fragment.
        getActivity().supportInvalidateOptionsMenu();
        // Each attach also passes the activity's local class name along with the chosen source.
        if (albumInfo != null) {
            presenter.attachAlbum(this, albumInfo, getActivity().getLocalClassName());
        } else if (timelineInfo != null) {
            presenter.attachTimeline(this, timelineInfo, getActivity().getLocalClassName());
        } else {
            presenter.attach(this, getActivity().getLocalClassName());
        }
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
    public void clearItems() {
        adapter.clear();
    }

    @Override
    public void addMedia(MediaInfo mediaItem) {
        adapter.addMedia(mediaItem);
    }

    @Override
    public boolean hasContent() {
        // Halts any fling or scroll, then always returns false.
        recyclerView.stopScroll();
        return false;
    }

    @Override
    public void showConnected() {}

    @Override
    public void onAddToQueue(MediaInfo ignore) {
        // Quantity 1 selects the singular plural form and formats it with 1; the result fills the
        // placeholder in add_to_queue.
        String number = getResources().getQuantityString(R.plurals.numberOfVideos, 1, 1);
        String msg = String.format(getString(R.string.add_to_queue), number);
        SnackbarUtils.showTextSnackbar(getActivity(), msg);
    }

    @Override
    public void onMediaSelected(MediaInfo mediaItem) {
        if (listener != null) {
            listener.onMediaSelected(mediaItem);
        }
    }

    @Override
    public void onStreamToken(StreamToken token) {
        if (listener != null) {
            // IMAGE tokens go to showImage and OTHER tokens to openStream with stream true; any
            // other stream type is dropped.
            if (StreamToken.StreamType.IMAGE == token.getStreamType()) {
                listener.showImage(token);
            } else if (StreamToken.StreamType.OTHER == token.getStreamType()) {
                listener.openStream(token, true);
            }
        }
    }

    @Override
    public void showConnectionError() {
        // Connection errors, disconnection, required authentication and an unavailable device all
        // report the same content error to the activity.
        listener.onContentError();
    }

    @Override
    public void showDisconnected() {
        listener.onContentError();
    }

    @Override
    public void onItemAction(StreamException se) {
        SnackbarUtils.showTextSnackbar(getActivity(), se.getErrorMessage());
    }

    @Override
    public void showAuthenticationRequired() {
        listener.onContentError();
    }

    @Override
    public void showDeviceUnavailable() {
        listener.onContentError();
    }

    @Override
    public void showDeviceReady() {}

    /**
     * The returned fragment's arguments carry only the timeline, so onResume attaches the
     * presenter for that timeline.
     */
    public static Fragment newInstanceForTimeline(TimelineInfo timelineInfo) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(TIMELINE_INFO_ARG, timelineInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstanceForAlbum(AlbumInfo albumInfo) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ALBUM_INFO_ARG, albumInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
