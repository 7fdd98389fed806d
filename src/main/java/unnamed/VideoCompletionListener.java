/*
 * Registered on a MediaPlayer, it finishes the given VideoLocalPlayerActivity when playback
 * reaches its end; nothing else is released here.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.streambels.video.VideoLocalPlayerActivity;

/**
 * The video ended: close its screen.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final VideoLocalPlayerActivity activity;

    public VideoCompletionListener(VideoLocalPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.finish();
    }
}
