/*
 * Hides the player's controls layout and the navigation bar when the task fires. A TimerTask runs
 * on the Timer's own thread, so the view changes are posted with runOnUiThread. The low-profile
 * flag also dims the remaining system bars.
 */
package unnamed;

import android.view.View;

import com.selrirex.streambels.video.VideoLocalPlayerActivity;

import java.util.TimerTask;

/**
 * Hides the video controls and the navigation bar when the countdown ends.
 */
public class HideControlsTask extends TimerTask {
    private final VideoLocalPlayerActivity activity;

    public HideControlsTask(VideoLocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoLocalPlayerActivity.getControlsLayout(activity).setVisibility(View.INVISIBLE);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        });
    }
}
