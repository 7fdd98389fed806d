/*
 * Runnable that switches the AllPlay button to its animated background and starts it.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

/**
 * Starts the button's frame animation (its background) while a zone is being reached.
 */
public class StartAnimationTask implements Runnable {

    private final AllPlayButtonView view;

    public StartAnimationTask(AllPlayButtonView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The image is cleared first, because it would be drawn over the background animation.
        view.setImageDrawable(null);
        view.setAnimationBackground();
        Drawable background = view.getBackground();
        // Only a frame animation can be started; any other background is left as set.
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }
}
