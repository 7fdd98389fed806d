package unnamed;

import android.view.View;

import com.selrirex.streambels.video.VideoLocalPlayerActivity;

/**
 * When the navigation bar comes back, the controls come back with it and fade again.
 */
public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    private final VideoLocalPlayerActivity activity;

    public SystemUiVisibilityListener(VideoLocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            VideoLocalPlayerActivity.showAndFadeControls(activity);
        }
    }
}
