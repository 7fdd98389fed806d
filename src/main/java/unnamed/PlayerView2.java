/*
 * Full-screen player view driven by stream reports: current item and position, timing, state,
 * volume, queue, repeat and shuffle modes, errors, and a closed stream.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * The full-screen player with its queue.
 */
public interface PlayerView2 extends BaseView {
    void showCurrentMedia(MediaInfo mediaInfo, int position);

    void showDuration(long duration);

    void showProgress(long progress);

    void showState(PlaybackState state);

    void showVolume(int volume);

    void showQueue(List<MediaInfo> queue);

    void showRepeatMode(int mode);

    void showShuffleMode(boolean shuffled);

    void showError(PlaybackError error);

    void showStreamClosed();
}
