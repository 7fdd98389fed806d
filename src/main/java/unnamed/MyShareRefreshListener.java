/*
 * Handles swipe-to-refresh by asking the fragment's presenter to refresh. It clears the spinner as
 * soon as that call returns.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import com.selrirex.allconnect.android.view.fragments.MyShareFragment;

public final class MyShareRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MyShareFragment fragment;

    public MyShareRefreshListener(MyShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.sharePresenter.refresh();
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
