/*
 * Browses a media source as a directory tree: a horizontal breadcrumb of visited directories sits
 * above a grid or list of the current directory's items. A BrowsePresenter, injected in
 * onActivityCreated, is bound in onResume with the stored sort mode and detached in onPause. It
 * reports back through the BrowserView methods, which fill the two adapters, show snackbars or
 * forward events to the host's FileBrowserListener. Breadcrumb taps reach a gesture detector
 * through onInterceptTouchEvent and become backward navigation, and hasContent steps back one
 * level. Grid item actions go through FileBrowserFragment$1.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;
import com.selrirex.allconnect.android.view.adapters.FileBrowserPathAdapter;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.BaseVisibilityFragment;
import unnamed.BrowsePresenter;
import unnamed.BrowserView;
import unnamed.ComponentProvider;
import unnamed.FragmentListener;
import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.SnackbarUtils;
import unnamed.StreamException;

public class FileBrowserFragment extends BaseVisibilityFragment implements BrowserView, RecyclerView.OnItemTouchListener {

    public interface FileBrowserInjector {
        FileBrowserFragment inject(FileBrowserFragment fileBrowserFragment);
    }

    public interface FileBrowserListener extends FragmentListener {
        @Override
        void onAdRequired(String message, StreamToken token);

        void openToken(StreamToken token, boolean shouldResolvePayloadUri);

        void showImage(StreamToken token);

        void onMediaQueued(MediaInfo mediaItem);
    }

    /**
     * Set in onAttach and cleared in onDetach. Several view callbacks below call it without a null
     * check, so those callbacks must arrive while the fragment is attached.
     */
    private FileBrowserListener listener;

    @InjectView(R.id.filesRecyclerView)
    RecyclerView filesView;

    @InjectView(R.id.pathsRecyclerView)
    RecyclerView pathsView;

    @Inject
    public BrowsePresenter presenter;

    private FileBrowserPathAdapter pathAdapter;

    private FileBrowserListGridAdapter gridAdapter;

    private GestureDetectorCompat gestureDetector;

    /**
     * Replaced whenever the layout setting is applied. It is a GridLayoutManager when the stored
     * layout mode is 1 and a LinearLayoutManager otherwise.
     */
    private RecyclerView.LayoutManager layoutManager;

    public static Fragment newInstance() {
        return new FileBrowserFragment();
    }

    /**
     * Rebuilds the files layout manager from the current stored layout mode. The adapter is set
     * again, given the new view mode and told its data changed, so every row is rebound for that
     * mode.
     */
    private void applyLayoutSetting() {

        // Work on the layout setting
        int layoutMode = getLayoutMode();
        if (layoutMode == 1) {
            // The column count comes from a resource, so it can differ between screen
            // configurations.
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.file_browser_columns));
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        filesView.setLayoutManager(layoutManager);
        filesView.setAdapter(gridAdapter);
        gridAdapter.setViewMode(layoutMode);
        gridAdapter.notifyDataSetChanged();
    }

    private void applySortSetting() {
        // Every sort menu item ends up here. The order passed in is read from the stored setting,
        // not from which menu item was chosen.
        presenter.setSortOrderAndRefresh(getSortMode());
    }

    final void queueMedia(MediaInfo mediaInfo) {
        presenter.queueMedia(mediaInfo);
    }

    final void playMedia(Object content) {
        presenter.onItemClicked(content);
    }

    private void openPath( int position) {
        // The breadcrumb adapter supplies the directory at that position, and the presenter
        // receives both the directory and its index to navigate back.
        DirectoryInfo directoryInfo = pathAdapter.popTo(position);
        presenter.navigateBack(directoryInfo, position);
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
    public void showConnected() {

    }

    @Override
    public void showDeviceReady() {

    }

    @Override
    public void clearItems() {

    }

    @Override
    public void showContent() {
        // The grid is emptied after the base class has handled the content state, ready for the
        // next showDirectory.
        super.showContent();
        gridAdapter.clear();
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
    public void playVideo(MediaInfo mediaItem) {
        if (listener != null) {
            listener.onMediaQueued(mediaItem);
        }
    }

    @Override
    public boolean hasContent() {
        // Performs one step of back navigation. With three breadcrumb entries (indexes 0 to 2) it
        // opens index 1 and returns true. With a single entry it stops loading and returns false,
        // so the caller knows nothing was navigated.
        final boolean navigated;
        if (pathAdapter.getItemCount() > 1) {
            openPath(pathAdapter.getItemCount() - 2);
            navigated = true;
        } else {
            presenter.stopLoading();
            navigated = false;
        }
        return navigated;
    }

    @Override
    public void showDirectoryHistory(List<DirectoryInfo> directories) {
        // The activity title follows the presenter's current path each time the history changes.
        getActivity().setTitle(presenter.getCurrentPath());
        pathAdapter.setDirectories(directories);
    }

    @Override
    public void onMediaBatchQueued(int mediaItemCount, StreamToken stream) {
        // For 5 items this picks the plural form for 5 and substitutes 5 into it. The text is then
        // passed with the stream to onAdRequired.
        String numberOfMediaItems = getResources().getQuantityString(R.plurals.numberOfMediaItems,
                mediaItemCount, mediaItemCount);

        listener.onAdRequired(numberOfMediaItems, stream);
    }

    @Override
    public void showDirectory(DirectoryInfo directoryInfo, Set<Object> items, boolean newDirectory) {
        if (newDirectory) {
            // Only a newly entered directory extends the breadcrumb; revisits keep the existing
            // entries.
            pathAdapter.addDirectory(directoryInfo);
        }

        // Scrolls to the last breadcrumb entry so the current directory stays in view.
        pathsView.smoothScrollToPosition(pathAdapter.getItemCount() - 1);

        // The grid's items are replaced wholesale rather than merged.
        gridAdapter.clear();
        gridAdapter.addItems(items);
    }

    @Override
    public void onMediaQueued(MediaInfo mediaInfo, StreamToken stream) {
        MediaType2 mediaType = mediaInfo.getMediaType();
        // Stays empty for types not listed below, so the queue message is then formatted with an
        // empty count.
        String mediaItemCount = "";
        switch (mediaType) {
            case AUDIO:
                // Each case asks for the singular form with 1 substituted, since exactly one item
                // was queued.
                mediaItemCount = getResources().getQuantityString(R.plurals.numberOfSongs, 1, 1);
                break;
            case VIDEO:
                mediaItemCount = getResources().getQuantityString(R.plurals.numberOfVideos, 1, 1);
                break;
            case IMAGE:
                mediaItemCount = getResources().getQuantityString(R.plurals.numberOfVideos, 1, 1);
                break;
            default:
                break;
        }

        String numberOfMediaItems = getString(R.string.add_to_queue, mediaItemCount);

        listener.onAdRequired(numberOfMediaItems, stream);
    }

    @Override
    public void showConnectionError(String failedAddress) {
        MediaSource format = presenter.getSourceType();
        // The snackbar text depends on the presenter's source type, with a generic message for
        // anything other than Dropbox or DMS.
        switch (format) {
            case DROPBOX:
                SnackbarUtils.showSnackbar(getActivity(), R.string.fail_connect_dropbox);
                break;
            case DMS:
                SnackbarUtils.showSnackbar(getActivity(), R.string.fail_connect_dms);
                break;
            default:
                SnackbarUtils.showSnackbar(getActivity(), R.string.fail_connect_source);
                break;
        }
    }

    @Override
    public void showTitle(String serverName) {
        // The server name is substituted into the disconnected message.
        String message = String.format(getString(R.string.source_disconnected), serverName);
        SnackbarUtils.showTextSnackbar(getActivity(), message);
    }

    @Override
    public void showPath(String address) {
    }

    @Override
    public void showErrorMessage(String failedAddress) {
        SnackbarUtils.showSnackbar(getActivity(), R.string.fail_browse);
    }

    @Override
    public void onStreamStarted(StreamToken token) {
        if (listener != null) {
            // Images go to showImage, and OTHER streams go to openToken with payload URI
            // resolution requested; any other stream type gets no action here.
            if (StreamToken.StreamType.IMAGE == token.getStreamType()) {
                listener.showImage(token);
            } else if ((StreamToken.StreamType.OTHER == token.getStreamType())) {
                listener.openToken(token, true);
            }
        }
    }

    @Override
    public void showStreamError(StreamException exception) {
        SnackbarUtils.showSnackbar(getActivity(), exception.getMessageResId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FileBrowserInjector) ((ComponentProvider) getActivity()).getComponent()).inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FileBrowserListener, or this cast throws
        // ClassCastException.
        listener = (FileBrowserListener) activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_browser, container, false);
        ButterKnife.inject(this, view);

        // Without this call, onOptionsItemSelected would not receive the sort and layout menu
        // items.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        // The tags set in onViewCreated tell the two lists apart, and only touches on the paths
        // list feed the gesture detector.
        Object tag = view.getTag();
        if (tag != null) {
            String tagString = (String) tag;
            if (!tagString.equals("FILES_VIEW_TAG")) {
                if (tagString.equals("PATHS_VIEW_TAG")) {
                    gestureDetector.onTouchEvent(event);
                }
            }
        }
        // Returning false never takes over the gesture, so the list keeps scrolling normally while
        // taps are detected alongside.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean value = true;
        switch (item.getItemId()) {
            case R.id.action_sort_by_name:
                applySortSetting();
                break;
            case R.id.action_sort_by_size:
                applySortSetting();
                break;
            case R.id.action_sort_by_type:
                applySortSetting();
                break;
            case R.id.action_sort_by_date:
                applySortSetting();
                break;
            case R.id.action_layout_setting:
                applyLayoutSetting();
                break;
            default:
                // Unknown items fall through to the base class, and its result is returned.
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    @Override
    public void onPause() {
        presenter.detach();
        // Cleared together with the detach, so the rebind in onResume fills the grid afresh.
        gridAdapter.clear();
        super.onPause();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding passes the current sort mode, so a changed sort setting takes effect on resume.
        presenter.bindViewWithSort(this, getSortMode(), getActivity().getLocalClassName());
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int layoutMode = getLayoutMode();
        // Makes the same layout choice as applyLayoutSetting, once, before the adapter exists.
        if (layoutMode == 1) {
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.file_browser_columns));
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        filesView.setLayoutManager(layoutManager);
        filesView.setTag("FILES_VIEW_TAG");

        // The adapter gets the same mode so its rows match the layout manager chosen above.
        gridAdapter = new FileBrowserListGridAdapter(layoutMode);
        // Grid actions go through FileBrowserFragment$1, which calls back into queueMedia,
        // playMedia and the presenter.
        gridAdapter.setListener(new FileBrowserFragment$1(this));
        filesView.setAdapter(gridAdapter);
        filesView.setHasFixedSize(true);
        filesView.setItemAnimator(new DefaultItemAnimator());

        pathAdapter = new FileBrowserPathAdapter();

        pathsView.setAdapter(pathAdapter);
        pathsView.setTag("PATHS_VIEW_TAG");

        LinearLayoutManager pathsLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so the breadcrumb reads left to right as a path.
        pathsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathsView.setLayoutManager(pathsLayoutManager);
        pathsView.setHasFixedSize(true);
        pathsView.setItemAnimator(new DefaultItemAnimator());

        gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // Maps the tap to the breadcrumb entry under it. A tap without an adapter position
                // is ignored; otherwise the browser navigates back to that entry.
                View child = pathsView.findChildViewUnder(e.getX(), e.getY());
                int position = pathsView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION)
                    openPath(position);

                return super.onSingleTapConfirmed(e);
            }
        });

        // Registered only on the paths list; taps on the files list are handled by its adapter's
        // listener.
        pathsView.addOnItemTouchListener(this);
    }

    private int getSortMode() {
        // Read from AppUtils on every call rather than kept in a field.
        return AppUtils.getSortMode(getActivity());
    }

    private int getLayoutMode() {
        return AppUtils.getLayoutMode(getActivity());
    }
}
