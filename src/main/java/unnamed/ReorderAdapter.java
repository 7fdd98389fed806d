/*
 * Callbacks for moving an item between positions and for dismissing one.
 */
package unnamed;

public interface ReorderAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
