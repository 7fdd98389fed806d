/*
 * A MediaListView for the latest uploads list; it adds no methods.
 */
package unnamed;

public interface LatestUploadsView extends MediaListView {
}
