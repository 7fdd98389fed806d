/*
 * Hands the grid layout manager to FeedScrollListener and, whenever that base class calls
 * loadMore, asks the fragment's uploads presenter to load more.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;

import com.selrirex.allconnect.android.view.fragments.LatestUploadsFragment;

public final class UploadsScrollListener extends FeedScrollListener {
    private final LatestUploadsFragment fragment;

    public UploadsScrollListener(LatestUploadsFragment fragment, GridLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    protected void loadMore() {
        fragment.uploadsPresenter.loadMore();
    }
}
