/*
 * Each run reads the activity's MediaPlayer. Only if a player exists and is playing is its current
 * position passed to updateProgress; a paused or missing player leaves the display unchanged.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.streambels.video.VideoLocalPlayerActivity;

/**
 * Shows the player's position on the video screen.
 */
public class ProgressUpdater implements Runnable {
    private final VideoLocalPlayerActivity activity;

    public ProgressUpdater(VideoLocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaPlayer player = VideoLocalPlayerActivity.getPlayer(activity);
        if (player != null && player.isPlaying()) {
            activity.updateProgress(player.getCurrentPosition());
        }
    }
}
