/*
 * Builds a MediaPlayer prepared listener that forwards the prepared player to
 * LocalVideoPlayerActivity.onPrepared for the given activity. The private constructor leaves the
 * static factory as the only entry point.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public final class PreparedListeners {

    private PreparedListeners() {
    }

    public static MediaPlayer.OnPreparedListener create(final LocalVideoPlayerActivity activity) {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LocalVideoPlayerActivity.onPrepared(activity, mp);
            }
        };
    }
}
