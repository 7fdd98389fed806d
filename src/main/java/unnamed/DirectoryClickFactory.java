/*
 * Builds click listeners for adapter rows. Each listener forwards the clicked view and the item
 * fixed at creation to FileBrowserListGridAdapter.dispatchClick.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;

public final class DirectoryClickFactory {

    private DirectoryClickFactory() {
    }

    public static View.OnClickListener create(final FileBrowserListGridAdapter adapter, final Object item) {
        return v -> FileBrowserListGridAdapter.dispatchClick(adapter, item, v);
    }
}
