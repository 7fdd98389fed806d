/*
 * Links a video player's seek bar to its MediaPlayer through VideoLocalPlayerActivity's static
 * helpers: touching the bar reveals the controls, letting go starts their fade, and dragging
 * seeks.
 */
package unnamed;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import com.selrirex.streambels.video.VideoLocalPlayerActivity;

/**
 * Seeks the video as the user drags; the controls stay while dragging and fade after.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final VideoLocalPlayerActivity activity;

    public SeekBarListener(VideoLocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MediaPlayer player = VideoLocalPlayerActivity.getPlayer(activity);
        // Changes made by code (fromUser false) are ignored, so updating the bar during playback
        // doesn't seek; the progress goes to MediaPlayer.seekTo, which takes milliseconds, so the
        // bar's scale is milliseconds.
        if (fromUser && player != null) {
            player.seekTo(progress);
            VideoLocalPlayerActivity.setPosition(activity, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        VideoLocalPlayerActivity.revealControls(activity);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        VideoLocalPlayerActivity.showAndFadeControls(activity);
    }
}
