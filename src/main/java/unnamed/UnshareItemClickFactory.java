/*
 * Makes a click listener that calls the adapter's static unshare handler with the adapter, item
 * and position captured when the listener was made, plus the clicked view.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.MyShareAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public final class UnshareItemClickFactory {
    private UnshareItemClickFactory() {}

    public static View.OnClickListener create(final MyShareAdapter adapter, final MediaInfo mediaInfo, final int pos) {
        return v -> MyShareAdapter.onUnshareItemClick(adapter, mediaInfo, pos, v);
    }
}
