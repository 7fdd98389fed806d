/*
 * An ImageLayoutListener set up from the given image URL, which is passed to the parent
 * constructor.
 */
package unnamed;

import com.selrirex.allconnect.android.view.dialogs.EnterTagDialog;

public final class PreviewLayoutListener extends ImageLayoutListener {
    public PreviewLayoutListener(EnterTagDialog dialog, String url) {
        super(url);
    }
}
