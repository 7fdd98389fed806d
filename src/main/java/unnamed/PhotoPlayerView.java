/*
 * Callbacks the photo presenter drives: queue, position, state and timing from stream reports, a
 * speed dialog, and two loss signals. onStreamLost means the stream is gone, and
 * onStreamDisconnected means a seek failed.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * The photo player of one image stream.
 */
public interface PhotoPlayerView {
    void showSlideshowSpeedDialog();

    void onStreamStopped();

    void onPlaybackProgress(long position);

    void onDurationChanged(long duration);

    void onMediaItemsLoaded(List<MediaInfo> items);

    void onPlaybackStateChanged(PlaybackState state);

    void onPlaybackError(PlaybackError error);

    void onPositionChanged(int position);

    void onStreamLost(String deviceId);

    void onStreamDisconnected(String deviceId);
}
