/*
 * Makes the long-click listener for one file browser row. The lambda hands the adapter, item,
 * holder and view to dispatchMediaLongClick. Its result tells Android whether the long click was
 * consumed.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public final class ItemLongClickFactory {

    private ItemLongClickFactory() {
    }

    public static View.OnLongClickListener create(final FileBrowserListGridAdapter adapter, final MediaInfo info,
            final FileBrowserListGridAdapter.ViewHolder holder) {
        return v -> FileBrowserListGridAdapter.dispatchMediaLongClick(adapter, info, holder, v);
    }
}
