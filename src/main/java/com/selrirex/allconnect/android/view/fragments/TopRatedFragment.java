/*
 * A fragment that shows a vertical grid of top-rated media, optionally narrowed to one tag, and
 * acts as the view for TopRatedPresenter. A tag id given at creation travels in the arguments
 * bundle, is read back in onCreateView, and decides which presenter attach overload onStart calls.
 * Wiring happens once in onActivityCreated, and the presenter is detached in onStop. Items arrive
 * through clearItems and addMedia. Selections and authentication failures go to the host through
 * StreamListener.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.streambels.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.TopRatedAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.BaseFragment;
import unnamed.LoadingIndicator;
import unnamed.ListListener;
import unnamed.LoginCallbacks;
import unnamed.Logger;
import unnamed.TopRatedItemListener;
import unnamed.TopRatedPresenter;
import unnamed.TopRatedRefreshListener;
import unnamed.TopRatedScrollListener;
import unnamed.TopRatedView;

public class TopRatedFragment extends BaseFragment implements TopRatedView {

    /**
     * The bundle key under which newInstanceWithTagId stores the tag id and onCreateView reads it
     * back.
     */
    private static final String TAG_ID_ARG = "TAG_ID_ARG";

    @Inject
    public TopRatedPresenter topRatedPresenter;

    @Inject
    public TopRatedAdapter topRatedAdapter;

    @InjectView(R.id.media_list)
    RecyclerView recyclerView;

    @InjectView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    private GridLayoutManager layoutManager;
    private StreamListener listener;
    /**
     * Null unless the arguments carry a tag id; it picks the attach overload in onStart.
     */
    private String tagId;

    public static Fragment newInstance() {
        return new TopRatedFragment();
    }

    /**
     * The tag id goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment. Passing null stores null, which reads back as null and selects the untagged
     * attach.
     */
    public static Fragment newInstanceWithTagId(String tagId) {
        Fragment fragment = new TopRatedFragment();
        Bundle b = new Bundle();
        b.putString(TAG_ID_ARG, tagId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement StreamListener.
        this.listener = (StreamListener) activity;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflates the same layout resource as the latest uploads screen, which provides both
        // bound ids.
        View view = inflater.inflate(R.layout.fragment_main_latest, container, false);
        ButterKnife.inject(this, view);
        // Read here so that tagId is set before onStart. After newInstance() there are no
        // arguments and tagId stays null.
        Bundle b = getArguments();
        if (b != null) {
            tagId = b.getString(TAG_ID_ARG);
            Logger.debug("args!=null, tagId=%s", tagId);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Injection happens before onStart uses topRatedPresenter. The host must implement
        // LoginCallbacks.
        super.onActivityCreated(savedInstanceState);
        ((Component) ((LoginCallbacks) getActivity()).getComponent()).injectFragment(this);

        // The column count comes from the grid_columns_large integer resource.
        layoutManager =
                new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_columns_large));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter's item listener, the scroll listener and the refresh listener each receive
        // this fragment.
        topRatedAdapter.setListener(new TopRatedItemListener(this));
        recyclerView.addOnScrollListener(new TopRatedScrollListener(this, layoutManager));
        swipeRefreshLayout.setOnRefreshListener(new TopRatedRefreshListener(this));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(topRatedAdapter);
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Has the activity rebuild its options menu, since onCreate asked for menu callbacks.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        // Passes this fragment's root view to LoadingIndicator.hide before pausing.
        LoadingIndicator.hide(getView());
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Halts any scroll in progress and returns false on every call.
        recyclerView.stopScroll();
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example, newInstanceWithTagId("rock") leaves tagId as "rock" and runs the
        // three-argument attach, while newInstance() leaves it null and runs the two-argument one.
        if (tagId != null) {
            topRatedPresenter.attach(this, this.getActivity().getLocalClassName(), tagId);
        } else {
            topRatedPresenter.attach(this, this.getActivity().getLocalClassName());
        }
    }

    @Override
    public void onStop() {
        // Detached on each stop, matching the attach in onStart.
        topRatedPresenter.detach();
        super.onStop();
    }

    @Override
    public void onSessionExpired() {
        listener.onAuthError();
    }

    @Override
    public void onUnauthorized() {
        listener.onAuthError();
    }

    @Override
    public void onLoadStarted() {
        // NOOP
    }

    @Override
    public void onLoadFinished() {
        // NOOP
    }

    @Override
    public void onTokenExpired() {
        listener.onAuthError();
    }

    @Override
    public void onTokenInvalid() {
        listener.onAuthError();
    }

    @Override
    public void clearItems() {
        topRatedAdapter.clear();
    }

    @Override
    public void addMedia(MediaInfo mediaInfo) {
        // Appends through the adapter's add method.
        topRatedAdapter.add(mediaInfo);
    }

    @Override
    public void onStreamTokenSelected(StreamToken streamToken) {
        // The null check covers selections that arrive after onDetach has cleared the listener.
        if (this.listener != null) {
            this.listener.onStreamTokenSelected(streamToken);
        }
    }

    public interface Component {
        TopRatedFragment injectFragment(TopRatedFragment latestUploadsFragment);
    }

    /**
     * The host contract: stream selection plus onAuthError inherited from ListListener.
     */
    public interface StreamListener extends ListListener {
        void onStreamTokenSelected(StreamToken streamToken);
    }
}
