/*
 * Callback through which a caller switches mute on or off with one boolean.
 */
package unnamed;

public interface MuteRequest {

    void onMute(boolean mute);
}
