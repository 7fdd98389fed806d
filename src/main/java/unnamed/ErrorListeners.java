/*
 * Builds MediaPlayer error listeners that pass each error, with its what and extra codes, to
 * LocalVideoPlayerActivity.onError. That return value tells MediaPlayer whether the error was
 * handled; false makes it call the completion listener.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public final class ErrorListeners {

    private ErrorListeners() {
    }

    public static MediaPlayer.OnErrorListener create(final LocalVideoPlayerActivity activity) {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return LocalVideoPlayerActivity.onError(activity, mp, what, extra);
            }
        };
    }
}
