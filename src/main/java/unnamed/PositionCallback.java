/*
 * Receives a playback position together with the total duration.
 */
package unnamed;

public interface PositionCallback {

    void onPosition(long position, long duration);
}
