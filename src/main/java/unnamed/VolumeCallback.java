/*
 * Delivers a volume reading to one listener as a double.
 */
package unnamed;

public interface VolumeCallback {

    void onVolume(double volume);
}
