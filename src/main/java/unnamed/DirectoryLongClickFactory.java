/*
 * Builds long-click listeners for directory rows that forward the view and the fixed DirectoryInfo
 * to FileBrowserListGridAdapter.dispatchDirectoryLongClick. Its boolean result tells Android
 * whether the long click was consumed.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

public final class DirectoryLongClickFactory {

    private DirectoryLongClickFactory() {
    }

    public static View.OnLongClickListener create(final FileBrowserListGridAdapter adapter, final DirectoryInfo info) {
        return v -> FileBrowserListGridAdapter.dispatchDirectoryLongClick(adapter, info, v);
    }
}
