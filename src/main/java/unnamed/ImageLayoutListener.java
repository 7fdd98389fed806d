package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.selrirex.streambels.R;

/**
 * Loads an image into its view once the view has been laid out, then removes itself.
 */
public class ImageLayoutListener implements View.OnLayoutChangeListener {
    private final String url;

    public ImageLayoutListener(String url) {
        this.url = url;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        ImageUtils.loadImage((ImageView) v, url, R.drawable.default_content_loading);
    }
}
