/*
 * Receives a compact player's updates: position, duration, state and current media, stream
 * closing, an interval error, and which player to open for a stream.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface MiniPlayerView {
    void updateProgress(long position);

    void updateDuration(long duration);

    void updateState(PlaybackState state);

    void updateCurrentMedia(MediaInfo info);

    void notifyStreamClosed();

    void showInvalidInterval();

    void openPhotoPlayer(StreamToken token);

    void openAudioVideoPlayer(StreamToken token);
}
