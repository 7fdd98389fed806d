package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands a loaded directory to a DirectoryBrowser.Callback with its subdirectories and media sorted
 * by the comparator. The set keeps that order, and items that compare equal are all kept.
 */
class SortingCallback implements DirectoryCallback {

    private final DirectoryBrowser.Callback callback;
    private final Comparator<Object> comparator;

    SortingCallback(DirectoryBrowser.Callback callback, Comparator<Object> comparator) {
        this.callback = callback;
        this.comparator = comparator;
    }

    @Override
    public void onDirectoryLoaded(DirectoryInfo directory) {
        List<Object> items = new ArrayList<>();
        items.addAll(directory.getSubdirectories().values());
        items.addAll(directory.getMediaMap().values());
        if (comparator != null) {
            Collections.sort(items, comparator);
        }
        Set<Object> contents = new LinkedHashSet<>(items);
        callback.onDirectoryLoaded(directory, contents);
    }

    @Override
    public void onDirectoryStatus(int status) {
        if (status != 1) {
            callback.onLoadError(status);
        }
    }
}
