/*
 * On a swipe refresh, asks the fragment's uploads presenter to refresh, then clears the refreshing
 * indicator as soon as refresh() returns.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import com.selrirex.allconnect.android.view.fragments.LatestUploadsFragment;

public final class UploadsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final LatestUploadsFragment fragment;

    public UploadsRefreshListener(LatestUploadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.uploadsPresenter.refresh();
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
