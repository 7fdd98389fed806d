/*
 * Callback that receives one playback state report, such as PLAYING or PAUSED.
 */
package unnamed;

public interface PlayStateCallback {

    void onStatus(PlaybackState playbackState);
}
