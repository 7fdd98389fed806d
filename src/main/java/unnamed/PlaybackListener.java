/*
 * Joins DeviceEventListener and ControlListener into one listener type and adds no methods.
 */
package unnamed;

public interface PlaybackListener extends DeviceEventListener, ControlListener {
}
