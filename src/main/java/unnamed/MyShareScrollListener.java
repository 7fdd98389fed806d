/*
 * Links the share grid's scrolling to paging. FeedScrollListener is given the grid's layout
 * manager, and the loadMore hook here asks the fragment's presenter for more items.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;

import com.selrirex.allconnect.android.view.fragments.MyShareFragment;

public final class MyShareScrollListener extends FeedScrollListener {
    private final MyShareFragment fragment;

    public MyShareScrollListener(MyShareFragment fragment, GridLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    protected void loadMore() {
        fragment.sharePresenter.loadMore();
    }
}
