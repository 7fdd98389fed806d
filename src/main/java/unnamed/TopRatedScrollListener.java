/*
 * Hands the grid layout manager to FeedScrollListener and, whenever that base class calls
 * loadMore, asks the fragment's top rated presenter to load more.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;

import com.selrirex.allconnect.android.view.fragments.TopRatedFragment;

public final class TopRatedScrollListener extends FeedScrollListener {
    private final TopRatedFragment fragment;

    public TopRatedScrollListener(TopRatedFragment fragment, GridLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    protected void loadMore() {
        fragment.topRatedPresenter.loadMore();
    }
}
