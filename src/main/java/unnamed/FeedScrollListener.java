package unnamed;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a downward scroll shows the list's last item.
 */
public abstract class FeedScrollListener extends RecyclerView.OnScrollListener {
    private final GridLayoutManager layoutManager;

    protected FeedScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void loadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            loadMore();
        }
    }
}
