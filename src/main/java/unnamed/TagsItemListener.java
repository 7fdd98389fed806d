/*
 * Passes a tag tap from the tags adapter on to the fragment as the tag string read from the
 * entry's model.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.TagsAdapter;
import com.selrirex.allconnect.android.view.fragments.TagsFragment;

public final class TagsItemListener implements TagsAdapter.TagClickListener {
    private final TagsFragment fragment;

    public TagsItemListener(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTagSelected(TagEntry tag, int pos) {
        fragment.onTagSelected(tag.getTagModel().getTag());
    }
}
