/*
 * On a swipe refresh, asks the fragment's top rated presenter to refresh, then clears the
 * refreshing indicator as soon as refresh() returns.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import com.selrirex.allconnect.android.view.fragments.TopRatedFragment;

public final class TopRatedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final TopRatedFragment fragment;

    public TopRatedRefreshListener(TopRatedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.topRatedPresenter.refresh();
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
