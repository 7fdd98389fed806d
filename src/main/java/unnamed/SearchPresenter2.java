/*
 * Gives search presenters a fixed order on each query change: empty the view's list, let the
 * subclass reload its results, and call the subclass search only for a non-empty query. Subclasses
 * supply searchQuery, loadResults and onSuggestionSelected, and reach the stream service through
 * streamManager. The view is read with getView and cast to SearchView, and a null view is skipped.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

/**
 * Base of the search presenters: each change of the query clears the results and the caches, then
 * searches again unless the query is empty.
 */
public abstract class SearchPresenter2 extends LifecyclePresenter {

    protected final StreamService streamManager;

    public SearchPresenter2(Device device, StreamService streamManager, EventBus eventBus) {
        super(device, eventBus);
        this.streamManager = streamManager;
    }

    public void onQueryChanged(String query) {
        // Runs before loadResults and searchQuery so that nothing they add is wiped.
        refreshView((SearchView) getView());
        loadResults();
        if (!TextUtils.isEmpty(query)) {
            searchQuery(query);
        }
    }

    protected abstract void searchQuery(String query);

    protected abstract void loadResults();

    public abstract void onSuggestionSelected(@NonNull Suggestion suggestion);

    /**
     * Shows the query text as the view's message, and does nothing while no view is attached.
     */
    protected void showSearchQuery(String query) {
        final SearchView view = (SearchView) getView();
        if (view != null) {
            view.showMessage(query);
        }
    }

    protected void refreshView(SearchView view) {
        if (view != null) {
            view.clearItems();
        }
    }

    /**
     * Only forwards to onViewDetached of the base presenter.
     */
    public void detachSearchView(SearchView view) {
        super.onViewDetached(view);
    }

    /**
     * One search result. The type is 1 artist, 2 album, 3 playlist, 4 song, 5 video, 6 image.
     */
    public static class Suggestion {
        private final String id;
        private final String title;
        private final String subtitle;
        private final int type;

        public Suggestion(String id, String title, String subtitle, int type) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getIconResId() {
            return type;
        }
    }
}
