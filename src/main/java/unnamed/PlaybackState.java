/*
 * The five states a stream reports, from PLAYING through ERROR.
 */
package unnamed;

public enum PlaybackState {
    PLAYING, PAUSED, BUFFERING, STOPPED, ERROR
}
