package unnamed;

import android.media.MediaPlayer;

import com.selrirex.streambels.MediaService;

/**
 * The phone's player finished a song: go on with the queue, or report the stop.
 */
public class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final MediaService service;

    public CompletionListener(MediaService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        MediaService.stopPositionTimer(service);
        if (!MediaService.playNextTrack(service)) {
            MediaService.setMediaStatus(service, new PlaybackStatus(0, 0, 0, MediaService.getVolumePercent(service), PlaybackState.STOPPED, false));
            MediaService.updateUi(service);
        }
    }
}
