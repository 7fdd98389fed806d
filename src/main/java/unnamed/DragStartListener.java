/*
 * A callback that receives the RecyclerView view holder whose drag should start.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
