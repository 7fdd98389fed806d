/*
 * Builds click listeners that pass the captured adapter, tag and position, plus the clicked view,
 * to TagsAdapter.onTagItemClick.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.TagsAdapter;

public final class TagClickFactory {
    private TagClickFactory() {}

    public static View.OnClickListener create(final TagsAdapter adapter, final TagEntry tag, final int pos) {
        return v -> TagsAdapter.onTagItemClick(adapter, tag, pos, v);
    }
}
