/*
 * Adapts the platform MediaSession.Callback, available from API 21, to a
 * StreamController.MediaCallback. Each transport control the session receives is passed on
 * synchronously with its arguments unchanged. Media button events are not forwarded themselves.
 * They are logged and given to the platform default handling, which can turn a button press into
 * calls such as onPlay or onPause below, and so they still reach the callback.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;

/**
 * Forwards media session callbacks to a {@link StreamController.MediaCallback}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class MediaSessionCallbackAdapter extends MediaSession.Callback {

    /**
     * The only target of these calls; no method checks it for null.
     */
    private final StreamController.MediaCallback callback;

    public MediaSessionCallbackAdapter(StreamController.MediaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        callback.onCustomAction(action, extras);
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Logger.debug("MediaButtonEvent");
        // The default implementation consumes the key event and reports whether it was handled.
        return super.onMediaButtonEvent(mediaButtonEvent);
    }

    @Override
    public void onPause() {
        callback.onPause();
    }

    @Override
    public void onPlay() {
        callback.onPlay();
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        callback.onPlayFromMediaId(mediaId, extras);
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        callback.onPlayFromSearch(query, extras);
    }

    @Override
    public void onSeekTo(long pos) {
        // pos is the session's seek position in milliseconds, passed on as is.
        callback.onSeekTo(pos);
    }

    @Override
    public void onSkipToNext() {
        callback.onSkipToNext();
    }

    @Override
    public void onSkipToPrevious() {
        callback.onSkipToPrevious();
    }

    @Override
    public void onSkipToQueueItem(long id) {
        callback.onSkipToQueueItem(id);
    }

    @Override
    public void onStop() {
        callback.onStop();
    }
}
