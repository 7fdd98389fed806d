/*
 * Runnable that ends the AllPlay button's busy animation and lets AllPlayManager redraw the button
 * for the current state.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

/**
 * Stops the button's frame animation and shows the image for the current selection.
 */
public class StopAnimationTask implements Runnable {

    private final AllPlayButtonView view;

    public StopAnimationTask(AllPlayButtonView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Drawable background = view.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
        // The background is removed so that the animation frames no longer show under the restored
        // image.
        view.setBackground(null);
        AllPlayManager.getInstance().updateView(view);
    }
}
