/*
 * On a swipe refresh, asks the fragment's tags presenter to refresh, then clears the refreshing
 * indicator as soon as refresh() returns.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import com.selrirex.allconnect.android.view.fragments.TagsFragment;

public final class TagsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final TagsFragment fragment;

    public TagsRefreshListener(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.tagsPresenter.refresh();
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
