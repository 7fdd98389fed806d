/*
 * Loads the url into the view after its next layout, just as ImageLayoutListener does.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.LatestUploadsAdapter;

public final class ImageLoadListener extends ImageLayoutListener {
    public ImageLoadListener(LatestUploadsAdapter adapter, String url) {
        super(url);
    }
}
