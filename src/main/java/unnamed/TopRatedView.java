/*
 * Media list view of the top rated screen, with no methods of its own.
 */
package unnamed;

public interface TopRatedView extends MediaListView {
}
