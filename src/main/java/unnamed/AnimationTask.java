/*
 * A Runnable that turns an AllPlay button's animation on or off when run, so the change can be
 * queued and carried out later.
 */
package unnamed;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

/**
 * Turns the button's animation on or off.
 */
public class AnimationTask implements Runnable {

    private final AllPlayButtonView view;
    private final boolean animation;

    public AnimationTask(AllPlayButtonView view, boolean animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        AllPlayButtonView.setAnimation(view, animation);
    }
}
