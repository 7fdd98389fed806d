/*
 * Two callbacks a row receives: when it becomes selected and when that selection clears.
 */
package unnamed;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
