/*
 * Callback told when an AllPlayDevice's player state changes, with that device passed in.
 */
package unnamed;

public interface PlayerListener {
    void onPlayerStateChanged(AllPlayDevice device);
}
