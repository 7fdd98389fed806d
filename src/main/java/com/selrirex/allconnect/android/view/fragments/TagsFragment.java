/*
 * A fragment that shows a vertical grid of tags and acts as the view for TagsPresenter.
 * Dependencies and list wiring are set up once in onActivityCreated. The presenter is attached in
 * onStart and detached in onStop. The presenter fills the list through clearItems and addTag. A
 * tapped tag's id goes to the host activity through TagListener, and authentication failures go to
 * the host's onAuthError.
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
import com.selrirex.allconnect.android.view.adapters.TagsAdapter;

import javax.inject.Inject;

import unnamed.BaseFragment;
import unnamed.LoadingIndicator;
import unnamed.ListListener;
import unnamed.LoginCallbacks;
import unnamed.TagEntry;
import unnamed.TagsItemListener;
import unnamed.TagsPresenter;
import unnamed.TagsRefreshListener;
import unnamed.TagsScrollListener;
import unnamed.TagsView;

public class TagsFragment extends BaseFragment implements TagsView {

    @Inject
    public TagsPresenter tagsPresenter;

    @Inject
    public TagsAdapter tagsAdapter;

    @InjectView(R.id.media_list)
    RecyclerView recyclerView;

    @InjectView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    private GridLayoutManager layoutManager;
    /**
     * The host activity, cast in onAttach and nulled in onDetach.
     */
    private TagListener listener;

    public static Fragment newInstance() {
        return new TagsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement TagListener.
        this.listener = (TagListener) activity;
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
        // Inflates the same layout resource as the latest uploads screen; the media_list and
        // swipe_refresh_layout ids bound here come from it.
        View view = inflater.inflate(R.layout.fragment_main_latest, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Injection happens before onStart attaches the presenter, so tagsPresenter is set by
        // then. The host must implement LoginCallbacks.
        super.onActivityCreated(savedInstanceState);
        ((Component) ((LoginCallbacks) getActivity()).getComponent()).injectFragment(this);

        // The column count comes from grid_columns_small rather than grid_columns_large.
        layoutManager =
                new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_columns_small));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter's item listener, the scroll listener and the refresh listener each receive
        // this fragment.
        tagsAdapter.setListener(new TagsItemListener(this));
        recyclerView.addOnScrollListener(new TagsScrollListener(this, layoutManager));
        swipeRefreshLayout.setOnRefreshListener(new TagsRefreshListener(this));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(tagsAdapter);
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
        // Attached on each start and detached on each stop.
        tagsPresenter.attach(this, this.getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        tagsPresenter.detach();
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
        tagsAdapter.clear();
    }

    @Override
    public void addTag(TagEntry tag) {
        // The presenter supplies tags one at a time, and each is appended to the adapter.
        tagsAdapter.addItem(tag);
    }

    @Override
    public void onTagSelected(String tagId) {
        // The null check covers taps that arrive after onDetach has cleared the listener.
        if (this.listener != null) {
            this.listener.onTagSelected(tagId);
        }
    }

    /**
     * The host contract: it receives the selected tag's id and, through ListListener, onAuthError.
     */
    public interface TagListener extends ListListener {
        void onTagSelected(String tagId);
    }

    public interface Component {
        TagsFragment injectFragment(TagsFragment latestUploadsFragment);
    }
}
