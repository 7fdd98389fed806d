/*
 * Makes a click listener for one share row that passes the adapter, the media item, the row
 * position and the clicked view to MyShareAdapter.onShareItemClick.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.MyShareAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public final class ShareItemClickFactory {
    private ShareItemClickFactory() {}

    public static View.OnClickListener create(final MyShareAdapter adapter, final MediaInfo mediaInfo, final int pos) {
        return v -> MyShareAdapter.onShareItemClick(adapter, mediaInfo, pos, v);
    }
}
