/*
 * Non-instantiable factory for a listener that forwards each MediaPlayer completion, with the
 * player, to LocalVideoPlayerActivity's static onCompletion for the given activity.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public final class CompletionListeners {

    private CompletionListeners() {
    }

    public static MediaPlayer.OnCompletionListener create(final LocalVideoPlayerActivity activity) {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LocalVideoPlayerActivity.onCompletion(activity, mp);
            }
        };
    }
}
