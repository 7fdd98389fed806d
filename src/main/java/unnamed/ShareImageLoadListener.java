/*
 * An ImageLayoutListener created for one image URL of the share adapter.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.MyShareAdapter;

public final class ShareImageLoadListener extends ImageLayoutListener {
    public ShareImageLoadListener(MyShareAdapter adapter, String url) {
        super(url);
    }
}
