/*
 * A fragment that shows a vertical grid of recently uploaded media and acts as the view for
 * UploadsPresenter. onCreateView binds the views. Each onStart then pulls dependencies from the
 * host activity's component, builds the grid, wires the adapter, scroll and refresh listeners, and
 * attaches the presenter. onStop reverses this. The presenter fills the list through clearItems
 * and addMedia. Authentication failures and stream selections go to the host activity through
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
import com.selrirex.allconnect.android.view.adapters.LatestUploadsAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.BaseFragment;
import unnamed.LoadingIndicator;
import unnamed.ListListener;
import unnamed.LatestUploadsView;
import unnamed.LoginCallbacks;
import unnamed.UploadsItemListener;
import unnamed.UploadsPresenter;
import unnamed.UploadsRefreshListener;
import unnamed.UploadsScrollListener;

public class LatestUploadsFragment extends BaseFragment implements LatestUploadsView {

    @Inject
    public UploadsPresenter uploadsPresenter;

    @Inject
    public LatestUploadsAdapter uploadsAdapter;

    @InjectView(R.id.media_list)
    RecyclerView recyclerView;

    @InjectView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    private GridLayoutManager layoutManager;
    /**
     * Kept so that onStop removes the same instance onStart added; a new one is made on every
     * start.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * The host activity, cast in onAttach and nulled in onDetach, so it is null while the fragment
     * is detached.
     */
    private StreamListener listener;

    public static Fragment newInstance() {
        return new LatestUploadsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement StreamListener.
        this.listener = (StreamListener) activity;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Asks for options-menu callbacks for this fragment; onResume then has the activity
        // rebuild its menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_main_latest, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        // Passes this fragment's root view to LoadingIndicator.hide before the pause completes.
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
        // Injection happens after super.onStart, so uploadsPresenter and uploadsAdapter stay null
        // until the first start. The host must implement LoginCallbacks, and its getComponent must
        // return a Component.
        super.onStart();
        ((Component) ((LoginCallbacks) getActivity()).getComponent()).injectFragment(this);

        // The column count comes from the grid_columns_large integer resource. A fresh manager is
        // built on each start.
        layoutManager =
                new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_columns_large));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter's item listener, the scroll listener and the refresh listener each receive
        // this fragment.
        uploadsAdapter.setListener(new UploadsItemListener(this));
        scrollListener = new UploadsScrollListener(this, layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(new UploadsRefreshListener(this));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(uploadsAdapter);

        // The presenter is attached last, once the list has its adapter, so items delivered
        // through addMedia already have a destination.
        uploadsPresenter.attach(this, this.getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        // Undoes onStart: the presenter is detached, then the saved scroll listener is removed, so
        // repeated starts do not stack listeners.
        uploadsPresenter.detach();
        recyclerView.removeOnScrollListener(scrollListener);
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
        // clearItems and addMedia pass the presenter's list updates straight to the adapter.
        uploadsAdapter.clear();
    }

    @Override
    public void addMedia(MediaInfo mediaInfo) {
        uploadsAdapter.addItem(mediaInfo);
    }

    @Override
    public void onStreamTokenSelected(StreamToken streamToken) {
        // The null check covers selections that arrive after onDetach has cleared the listener.
        if (this.listener != null) {
            this.listener.onStreamTokenSelected(streamToken);
        }
    }

    public interface Component {
        LatestUploadsFragment injectFragment(LatestUploadsFragment latestUploadsFragment);
    }

    /**
     * The contract the host activity must meet; onAuthError is inherited from ListListener.
     */
    public interface StreamListener extends ListListener {
        void onStreamTokenSelected(StreamToken streamToken);
    }
}
