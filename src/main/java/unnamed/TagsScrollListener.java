/*
 * Hands the grid layout manager to FeedScrollListener and, whenever that base class calls
 * loadMore, asks the fragment's tags presenter to load more.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;

import com.selrirex.allconnect.android.view.fragments.TagsFragment;

public final class TagsScrollListener extends FeedScrollListener {
    private final TagsFragment fragment;

    public TagsScrollListener(TagsFragment fragment, GridLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    protected void loadMore() {
        fragment.tagsPresenter.loadMore();
    }
}
