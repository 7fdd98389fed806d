/*
 * A fragment that shows the user's own shared media in a grid, or a login panel in its place when
 * not logged in. Dependencies and list wiring are set up once in onActivityCreated. The presenter
 * is attached in onStart and detached in onStop. The presenter drives the screen through
 * setLoggedIn, clearItems, addMedia and removeItem. Login clicks and stream selections go to the
 * host activity through Listener, and the authentication callbacks do nothing here.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.streambels.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.MyShareAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.BaseFragment;
import unnamed.LoadingIndicator;
import unnamed.LoginCallbacks;
import unnamed.MyShareItemListener;
import unnamed.MyShareRefreshListener;
import unnamed.MyShareScrollListener;
import unnamed.MyShareView;
import unnamed.SharePresenter;

public class MyShareFragment extends BaseFragment implements MyShareView {

    @Inject
    public SharePresenter sharePresenter;

    @InjectView(R.id.media_list)
    RecyclerView recyclerView;

    @InjectView(R.id.aws_sign_in_text)
    TextView awsLoginText;

    /**
     * Declared as a TextView although it serves as the sign-in button; the injector casts to this
     * type.
     */
    @InjectView(R.id.aws_sign_in_btn)
    TextView awsLoginBtn;

    @InjectView(R.id.cognito_login_layout)
    LinearLayout loginLayout;

    /**
     * Bound to the sign-in button's click by the injector.
     */
    @OnClick(R.id.aws_sign_in_btn)
    public void onLoginClicked() {
        requestLogin();
    }

    @Inject
    public MyShareAdapter shareAdapter;

    @InjectView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    private GridLayoutManager layoutManager;
    /**
     * The host activity, cast in onAttach and nulled in onDetach; requestLogin and
     * onStreamTokenSelected check it for null.
     */
    private Listener listener;

    public static Fragment newInstance() {
        return new MyShareFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement Listener.
        this.listener = (Listener) activity;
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
        // attachToRoot is false because the fragment manager adds the view to container.
        View view = inflater.inflate(R.layout.fragment_main_share, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Injection and list setup run here, before onStart attaches the presenter, so the
        // presenter only ever reaches a wired list. The host must implement LoginCallbacks.
        super.onActivityCreated(savedInstanceState);
        ((Component) ((LoginCallbacks) getActivity()).getComponent()).injectFragment(this);

        // The column count comes from the grid_columns_large integer resource.
        layoutManager =
                new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_columns_large));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("MyShareFragment");

        // The adapter's item listener, the scroll listener and the refresh listener each receive
        // this fragment.
        shareAdapter.setListener(new MyShareItemListener(this));
        recyclerView.addOnScrollListener(new MyShareScrollListener(this, layoutManager));
        swipeRefreshLayout.setOnRefreshListener(new MyShareRefreshListener(this));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(shareAdapter);
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Has the activity rebuild its options menu, since this fragment asked for menu callbacks
        // in onCreate.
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
        // Attached on each start and detached on each stop, so the presenter drives this view only
        // while the fragment is started.
        sharePresenter.attach(this, this.getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        sharePresenter.detach();
        super.onStop();
    }

    /**
     * All six status callbacks from here down are empty, so session and token problems trigger
     * nothing in this fragment.
     */
    @Override
    public void onSessionExpired() {
        // NOOP
    }

    @Override
    public void onUnauthorized() {
        // NOOP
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
        // NOOP
    }

    @Override
    public void onTokenInvalid() {
        // NOOP
    }

    @Override
    public void clearItems() {
        // Empties the adapter; addMedia and removeItem below update it one item at a time.
        shareAdapter.clear();
    }

    public void requestLogin() {
        // Skips the request when no host is attached, for example after onDetach.
        if (listener != null) {
            listener.onLoginRequested();
        }
    }

    /**
     * The two branches mirror each other: true leaves only the list visible and false only the
     * login panel. bringToFront also reorders the shown one within its parent.
     */
    @Override
    public void setLoggedIn(boolean loggedIn) {
        if (loggedIn) {
            // Hide login fields, show list
            loginLayout.setVisibility(View.GONE);

            // Ensure that the list and its controls are on top
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.bringToFront();
        } else {
            // Show login fields, hide list
            loginLayout.setVisibility(View.VISIBLE);

            // Ensure that the login fields are on top
            recyclerView.setVisibility(View.GONE);
            loginLayout.bringToFront();
        }
    }

    /**
     * Forwards a reload request to the presenter.
     */
    public void refresh() {
        sharePresenter.refresh();
    }

    @Override
    public void addMedia(MediaInfo mediaInfo) {
        shareAdapter.addItem(mediaInfo);
    }

    @Override
    public void onStreamTokenSelected(StreamToken streamToken) {
        if (this.listener != null) {
            this.listener.onStreamTokenSelected(streamToken);
        }
    }

    @Override
    public void removeItem(String itemId) {
        // Removes by item id rather than by position; the adapter does the lookup.
        shareAdapter.remove(itemId);
    }

    public interface Component {
        MyShareFragment injectFragment(MyShareFragment fragment);
    }

    /**
     * The host contract: a login request and a stream selection. It does not extend ListListener.
     */
    public interface Listener {
        void onLoginRequested();
        void onStreamTokenSelected(StreamToken streamToken);
    }
}
