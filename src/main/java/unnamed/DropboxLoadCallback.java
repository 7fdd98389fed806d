/*
 * Plays a streaming link on the MediaService's local MediaPlayer and publishes the resulting
 * status. A failure to get or play the link publishes a STOPPED status with zero position and
 * duration, then refreshes the UI.
 */
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;

import java.io.IOException;

/**
 * Plays a cloud song on the phone once its link is known, from the given position.
 */
public class DropboxLoadCallback {
    private final MediaService service;
    private final long position;

    public DropboxLoadCallback(MediaService service, long position) {
        this.service = service;
        this.position = position;
    }

    public void onLoaded(String url) {
        MediaPlayer player = MediaService.getLocalPlayer();
        try {
            player.setDataSource(url);
            // prepare is synchronous and blocks the calling thread until the stream is ready.
            player.prepare();
            player.start();
            // The seek is issued after start, and position is cast to int milliseconds for seekTo.
            player.seekTo((int) position);
            MediaService.startPositionTimer(service);
            MediaService.setMediaStatus(service, new PlaybackStatus(0, player.getCurrentPosition(), player.getDuration(), MediaService.getVolumePercent(service), PlaybackState.PLAYING, false));
            MediaService.updateUi(service);
        } catch (IOException e) {
            Log.e("DropboxLoadCallback", "Could not play " + url, e);
            // Resetting returns the player to its idle state so a later setDataSource can be
            // called on it.
            player.reset();
            showStopped();
        }
    }

    public void onLoadFailed(MediaInfo mediaInfo) {
        Log.e("DropboxLoadCallback", "No link for " + mediaInfo.getTitle());
        showStopped();
    }

    private void showStopped() {
        MediaService.setMediaStatus(service, new PlaybackStatus(0, 0, 0, MediaService.getVolumePercent(service), PlaybackState.STOPPED, false));
        MediaService.updateUi(service);
    }
}
