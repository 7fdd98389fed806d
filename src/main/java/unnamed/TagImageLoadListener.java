/*
 * An ImageLayoutListener bound to the URL of one tag image.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.TagsAdapter;

public final class TagImageLoadListener extends ImageLayoutListener {
    public TagImageLoadListener(TagsAdapter adapter, String url) {
        super(url);
    }
}
