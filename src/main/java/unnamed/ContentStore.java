package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Items kept for the search suggestions, searched by title.
 */
public abstract class ContentStore<T> extends ArrayList<T> {

    protected abstract String titleOf(T item);

    /** At most max items whose title contains the query, ignoring case, in store order. */
    public List<T> search(String query, int max) {
        List<T> found = new ArrayList<>();
        for (T item : this) {
            String title = titleOf(item);
            if (found.size() < max && title != null && title.toLowerCase().contains(query.toLowerCase())) {
                found.add(item);
            }
        }
        return found;
    }
}
