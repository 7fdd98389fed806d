/*
 * Makes the click listener for one latest-uploads item. The lambda captures the adapter, the item
 * and its position, and passes the clicked view to LatestUploadsAdapter.onItemClick.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.LatestUploadsAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public final class ItemClickFactory {
    private ItemClickFactory() {}

    public static View.OnClickListener create(final LatestUploadsAdapter adapter, final MediaInfo mediaInfo, final int pos) {
        return v -> LatestUploadsAdapter.onItemClick(adapter, mediaInfo, pos, v);
    }
}
