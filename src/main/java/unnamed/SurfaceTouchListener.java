/*
 * Hands each touch on the video surface to the player activity's gesture detector. Its result is
 * returned, and per Android's OnTouchListener contract, false lets the view handle the touch
 * itself.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.selrirex.streambels.video.VideoLocalPlayerActivity;

public class SurfaceTouchListener implements View.OnTouchListener {
    private final VideoLocalPlayerActivity activity;

    public SurfaceTouchListener(VideoLocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return VideoLocalPlayerActivity.getGestureDetector(activity).onTouchEvent(event);
    }
}
