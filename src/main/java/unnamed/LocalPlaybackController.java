/*
 * Plays media on the device itself through a single MediaPlayer and reports each change to the
 * base class hooks onPlaying, onPaused, onProgress, onCompleted and onStateChanged. changeMedia
 * picks the load path: a Dropbox item with an empty URL is first resolved through the repository,
 * and everything else goes straight to loadLocalMedia. loadLocalMedia resets the player, sets the
 * data source and prepares asynchronously, and the prepared callback seeks and starts. While
 * playing, a Handler-driven PositionUpdater reports progress once a second. The reported state
 * comes from the player's isPlaying together with the paused and buffering flags, and volume is
 * converted between percent and stream steps.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.IOException;

public class LocalPlaybackController extends StreamController {

    /**
     * Handler() with no looper binds to the looper of the thread that builds this controller, so
     * the position ticks run on that thread.
     */
    private final Handler handler = new Handler();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final AudioManager audioManager;
    /**
     * Null whenever no progress ticks are scheduled; stopPositionUpdates sets it back to null, and
     * startPositionUpdates makes a new one on demand.
     */
    private PositionUpdater positionUpdater;
    /**
     * Set and cleared by InfoListener when buffering starts and ends, and cleared by resetPlayer;
     * currentPlaybackState reads it only after isPlaying and paused.
     */
    private boolean buffering = false;
    private boolean paused = false;
    private final MediaRepository dropboxResolver;

    public LocalPlaybackController(MediaRepository dropboxResolver,
                                   EventBus batterySaver, EventBus remoteBatterySaver, Device2 device,
                                   StreamToken streamToken, Context context){
        super(device, streamToken, batterySaver, remoteBatterySaver, context);
        this.dropboxResolver = dropboxResolver;
        // The music stream is used both for the player's output and for every volume read and
        // write below.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The completion and info listeners are set once here, while the prepared listener is
        // replaced on each load so it captures that load's start position.
        mediaPlayer.setOnCompletionListener(new CompletionListener());
        mediaPlayer.setOnInfoListener(new InfoListener());
    }

    /**
     * The callback loads the resolved MediaInfo at the captured position. onMediaStatus is
     * ignored, so nothing is played or reported until onMediaLoaded arrives.
     */
    private void resolveDropboxUri(MediaInfo mediaInfo, final long position) {
        dropboxResolver.fetchMedia(new unnamed.MediaCallback() {
            @Override
            public void onMediaLoaded(MediaInfo mediaInfo) {
                loadLocalMedia(mediaInfo, position);
            }

            @Override
            public void onMediaStatus(int num) {
            }
        }, mediaInfo);
    }

    /**
     * The player must be reset before setDataSource can be called again. Any failure to set the
     * source is reported as LOAD_MEDIA_ERROR and returns before prepare.
     */
    private void loadLocalMedia(MediaInfo mediaInfo, final long position) {
        // Reset before preparing data source, in case there's a previously
        // playing media
        resetPlayer();
        String filename;
        Logger.debug("URI is %s", mediaInfo.getUrl());
        try {
            if (mediaInfo.getSourceType() == MediaSource.LOCAL) {
                String uriPath = mediaInfo.getUrl();
                // A null URL is raised as IOException so it takes the same LOAD_MEDIA_ERROR path
                // as an unreadable file.
                if (uriPath == null) throw new IOException("uri is null");
                if (uriPath.startsWith("file://")) {
                    filename = uriPath.substring(7);
                } else {
                    filename = uriPath;
                }
                Uri uri = Uri.fromFile(new File(filename));
                mediaPlayer.setDataSource(AllConnectApplication.getComponent().getApplication().getApplicationContext(), uri);
            } else {
                // Non-local sources, including resolved Dropbox items, are passed to the player as
                // a URL string.
                mediaPlayer.setDataSource(mediaInfo.getUrl());
            }
        } catch (IOException e) {
            onError(PlaybackError.LOAD_MEDIA_ERROR);
            Logger.error("IOException when setting data source: %s", e.getMessage());
            return;
        } catch (IllegalStateException e) {
            onError(PlaybackError.LOAD_MEDIA_ERROR);
            Logger.error("IllegalStateExceptiopn when setting data source: %s", e.getMessage());
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The start position is a long in milliseconds and is narrowed to int for
                // MediaPlayer.seekTo.
                mp.seekTo((int)position);
                startPlayback();
                onPlaying(createState());
            }
        });
        // Returns at once; playback begins only in onPrepared above, so state reports before then
        // show a stopped player.
        mediaPlayer.prepareAsync();
    }

    /**
     * Truncates: with a maximum of 15 steps, volume 5 gives 100.0/15*5 = 33.3, which becomes 33.
     */
    private int volumeToPercent(int v) {
        return (int)((100.0/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * v));
    }

    private int percentToVolume(int p) {
        // The inverse rounds. 33% with a max of 15 gives 4.95, which becomes 5, so a round trip
        // keeps the step.
        return (int) Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/100.0 * p);
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * Completion is reported first, while createState can still read the final position, and
         * the progress ticks are stopped afterwards.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            onCompleted(createState());
            stopPositionUpdates();
        }
    }

    class InfoListener implements MediaPlayer.OnInfoListener {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Buffering start is reported through onPaused and buffering end through onPlaying,
            // and the flag lets currentPlaybackState report BUFFERING when the player is neither
            // playing nor paused.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                buffering = true;
                onPaused(createState());
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                buffering = false;
                onPlaying(createState());
            }
            // No specified special case, so return false here
            return false;
        }
    }

    /**
     * The pending post is removed before a new one is made, so repeated starts keep one chain of
     * ticks, and the first tick comes 1 s later.
     */
    private void startPositionUpdates() {
        if (positionUpdater == null) positionUpdater = new PositionUpdater();
        handler.removeCallbacks(positionUpdater);
        handler.postDelayed(positionUpdater, 1000);
    }

    /**
     * Reposts itself every second. The cancelled flag stops a run that was already taken off the
     * queue from reposting after stopPositionUpdates.
     */
    class PositionUpdater implements Runnable {

        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                onProgress(createState());
                // Restart timer
                handler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * The finally block clears the flags and the ticks even when reset throws
     * IllegalStateException, which is only logged.
     */
    private void resetPlayer() {
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            Logger.error("Failed to reset media player", e);
        } finally {
            buffering = false;
            paused = false;
            stopPositionUpdates();
        }
    }

    private void startPlayback() {
        Logger.debug("mediaPlayer.getCurrentPosition()=%d", mediaPlayer.getCurrentPosition());
        mediaPlayer.start();
        startPositionUpdates();
    }

    private void stopPositionUpdates() {
        if (positionUpdater != null) {
            handler.removeCallbacks(positionUpdater);
            positionUpdater.cancel();
            positionUpdater = null;
        }
    }

    /**
     * Needs a current MediaInfo for its id. Position and duration come from the player in
     * milliseconds, volume is the music stream level in percent, and muted is always false.
     */
    private PlaybackStatus createState() {
        PlaybackState playback = currentPlaybackState();
        int vol = volumeToPercent(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return new PlaybackStatus(getCurrentMediaInfo().getId(), mediaPlayer.getCurrentPosition(),
                mediaPlayer.getDuration(), vol, playback, false);
    }

    /**
     * The order matters: a playing player wins over the paused flag, and paused wins over
     * buffering.
     */
    private PlaybackState currentPlaybackState() {
        if (mediaPlayer.isPlaying()) {
            return PlaybackState.PLAYING;
        } else if (paused) {
            return PlaybackState.PAUSED;
        } else if (buffering) {
            return PlaybackState.BUFFERING;
        } else {
            return PlaybackState.STOPPED;
        }
    }

    @Override
    protected boolean changeMedia(MediaInfo mediaInfo, int playIndex, long startPosition) {
        // Only a Dropbox item without a URL is resolved first. The method returns true before
        // loading finishes, and load failures arrive later through onError.
        if (mediaInfo.getSourceType() == MediaSource.DROPBOX && TextUtils.isEmpty(mediaInfo.getUrl())) {
            resolveDropboxUri(mediaInfo, startPosition);
        } else {
            loadLocalMedia(mediaInfo, startPosition);
        }

        return true;
    }

    @Override
    protected void stopStream(boolean endSession) {
        // If stop throws IllegalStateException, the tick stop and the state report are skipped as
        // well.
        try {
            mediaPlayer.stop();
            stopPositionUpdates();
            onStateChanged(createState());
        } catch (IllegalStateException e) {
            // Ignore
        }
    }

    @Override
    protected void pause() {
        // Does nothing unless the player is playing. Setting paused makes currentPlaybackState
        // report PAUSED instead of STOPPED.
        if (mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.pause();
                paused = true;
                stopPositionUpdates();
                onPaused(createState());
            } catch (IllegalStateException e) {
                // Ignore
            }
        }
    }

    @Override
    protected void play() {
        // Clears paused first. With an active session the already-prepared player is restarted;
        // otherwise the item at the current position is reloaded from the start through playMedia.
        paused = false;
        if (session != null && session.isActive()) {
            try {
                startPlayback();
                onPlaying(createState());
            } catch (IllegalStateException e) {
                //Ignore
            }
        } else {
            try {
                // Media is not loaded, so load
                playMedia(getCurrentPosition(), 0);
            } catch (DeviceDisconnectedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void seek(long pos) {
        try {
            // The position is narrowed to int milliseconds, and progress is reported at once
            // instead of waiting for the next tick.
            mediaPlayer.seekTo((int)pos);
            onProgress(createState());
        } catch (IllegalStateException e) {
            // Ignore
        }
    }

    @Override
    protected void setVolume(int percent) {
        int volume = percentToVolume(percent);
        // Percent is converted to stream steps, and flags 0 changes the volume without showing any
        // system UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        onProgress(createState());
    }

    @Override
    public String toString() {
        return getCurrentMediaInfo() == null ? "" : "Local player playing: " + getCurrentMediaInfo().getTitle();
    }

    @Override
    protected void onRelease() {
        // Once released, the player cannot be used again, so this controller cannot play any more.
        mediaPlayer.release();
        stopPositionUpdates();
    }
}
