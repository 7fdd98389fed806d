/*
 * Shows timelines in a vertical RecyclerView, with one adapter entry per timeline and its media
 * list. onCreateView inflates and configures the list. onActivityCreated then injects the
 * presenter, builds the adapter from the presenter's section type and attaches it, so the adapter
 * relies on both steps. onResume attaches the presenter and onPause detaches it. Adapter clicks
 * are routed by media type to the presenter, which replies through the TimelineView methods to
 * fill the adapter, show snackbars or notify the host Listener.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.adapters.TimelineAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.BaseVisibilityFragment;
import unnamed.ComponentHolder;
import unnamed.FragmentListener;
import unnamed.MediaType2;
import unnamed.SnackbarUtils;
import unnamed.StreamException;
import unnamed.TimelinePresenter;
import unnamed.TimelineView;

/**
 * Shows the media grouped into timelines, each with its list of media items.
 */
public class TimelineFragment extends BaseVisibilityFragment implements TimelineView {

    /**
     * Null until onActivityCreated runs injectInto.
     */
    @Inject public TimelinePresenter timelinePresenter;

    private Listener listener;
    private LinearLayoutManager layoutManager;
    private TimelineAdapter timelineAdapter;

    @InjectView(R.id.gridRecyclerView) RecyclerView gridView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so it must stay;
     * callers use newInstance.
     */
    @Deprecated public TimelineFragment() {}

    public static Fragment newInstance() {
        return new TimelineFragment();
    }

    /**
     * Handles a user click that opens a timeline, or a click that adds its media to the queue.
     */
    private void openTimeline(Pair<TimelineInfo, List<MediaInfo>> info) {
        // Only the timeline half of the pair goes to the presenter.
        timelinePresenter.selectTimeline(info.first);
    }

    private void requestImageLayout(Pair<TimelineInfo, List<MediaInfo>> info, int clickPos) {
        // The element count is twice the small-grid column count; for example, 3 columns give 6.
        // The adapter is built with the same value.
        int numElements = getResources().getInteger(R.integer.small_grid_columns) * 2;
        timelinePresenter.onTimelineClicked(info, clickPos, numElements);
    }

    private void playMediaList(Pair<TimelineInfo, List<MediaInfo>> info, int clickPos) {
        // Queues the media list of the pair.
        timelinePresenter.queueAll(info.second);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First we load the DI
        ComponentHolder ch = (ComponentHolder) getActivity();
        TimelineInjector injector = (TimelineInjector) ch.getComponent();

        injector.injectInto(this);

        // Initialize the adapter once the presenter is injected
        int numElements = getResources().getInteger(R.integer.small_grid_columns) * 2;
        // The adapter is created only after injection, because it needs the presenter's section
        // type.
        timelineAdapter = new TimelineAdapter(numElements, timelinePresenter.getSections());

        timelineAdapter.setListener(new TimelineAdapter.TimelineListener() {
            @Override public void onItemSelected(Pair<TimelineInfo, List<MediaInfo>> info,
                                                 int clickPos, MediaType2 layout) {
                // Image timelines ask the presenter to handle the click with the element count,
                // and video timelines are selected. Other media types do nothing on selection.
                if (MediaType2.IMAGE == layout) {
                    requestImageLayout(info, clickPos);
                } else if (MediaType2.VIDEO == layout) {
                    openTimeline(info);
                }
            }

            @Override public void onItemQueued(Pair<TimelineInfo, List<MediaInfo>> info, int clickPos) {
                playMediaList(info, clickPos);
            }
        });
        // gridView is already bound here because onCreateView runs before onActivityCreated.
        gridView.setAdapter(timelineAdapter);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Listener, or this cast throws ClassCastException.
        listener = (Listener) activity;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

        ButterKnife.inject(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridView.setLayoutManager(layoutManager);
        gridView.setHasFixedSize(true);

        gridView.setItemAnimator(new DefaultItemAnimator());
        return rootView;
    }

    @Override public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override public void onPause() {
        // Pairs with attach in onResume, so the presenter stops calling back into a paused view.
        timelinePresenter.detach();
        super.onPause();
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        // The layout-setting menu item is hidden for this screen.
        menu.findItem(R.id.action_layout_setting).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override public void onResume() {
        super.onResume();
        // There might be a different setting now that we're back, so let's refresh the options menu
        getActivity().supportInvalidateOptionsMenu();
        // Attaches this fragment as the view, tagged with the activity's local class name.
        timelinePresenter.attach(this, getActivity().getLocalClassName());
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void showConnectionError() {
        listener.onContentError();
    }

    @Override public void showDisconnected() {
        listener.onContentError();
    }

    public interface Listener extends FragmentListener {
        void showImage(StreamToken token);
        void onTimelineSelected(TimelineInfo timeline);
    }

    public interface TimelineInjector {
        TimelineFragment injectInto(TimelineFragment fragment);
    }

    // *********************************************************************************************
    // Presenter Interface
    // *********************************************************************************************

    @Override
    public void clearItems() {
        timelineAdapter.clear();
    }

    @Override
    public void showTimeline(TimelineInfo timeline, List<MediaInfo> itemList) {
        // Each timeline and its media list are appended to the adapter.
        timelineAdapter.addItem(timeline, itemList);
    }

    @Override
    public boolean hasContent() {
        // Any fling in progress is stopped, and the method always reports no content.
        gridView.stopScroll();
        return false;
    }

    @Override
    public void showConnected() {
    }

    @Override
    public void showDeviceReady() {
    }

    @Override
    public void showAuthenticationRequired() {
        // Authentication and device-unavailable states are reported to the host as a content
        // error.
        listener.onContentError();
    }

    @Override
    public void showDeviceUnavailable() {
        listener.onContentError();

    }

    @Override
    public void showAddToQueueMessage(int mediaCount) {
        String itemTitle = "";
        MediaType2 sections = timelinePresenter.getSections();
        // The plural is chosen by the presenter's section type; for example, IMAGE with 4 gives
        // the photos plural for 4, which is then filled into the add_to_queue string.
        switch (sections) {
            case IMAGE:
                itemTitle = getResources().getQuantityString(R.plurals.numberOfPhotos, mediaCount, mediaCount);
                break;
            case VIDEO:
                itemTitle = getResources().getQuantityString(R.plurals.numberOfVideos, mediaCount, mediaCount);
                break;
            case AUDIO:
                itemTitle = getResources().getQuantityString(R.plurals.numberOfSongs, mediaCount, mediaCount);
                break;
        }
        String message = getString(R.string.add_to_queue, itemTitle);
        SnackbarUtils.showTextSnackbar(getActivity(), message);
    }

    @Override
    public void showStreamError(StreamException error) {
        SnackbarUtils.showTextSnackbar(getActivity(), error.getErrorMessage());
    }

    @Override
    public void onTimelineClicked(TimelineInfo timeline) {
        // The host is told which timeline to open.
        listener.onTimelineSelected(timeline);
    }

    @Override
    public void onTokenClicked(StreamToken token) {
        // The host shows the image for the clicked token.
        listener.showImage(token);
    }

}
