package unnamed;

/**
 * Registry events; override the ones of interest.
 */
public abstract class DeviceListenerAdapter {

    protected DeviceListenerAdapter() {
    }

    /**
     * A local device (this phone's own) went away.
     */
    public void onDeviceDiscovered(DiscoveryContext dc, ServiceDevice device) {
    }

    public void onDeviceAdded(DiscoveryContext dc, ConnectableDevice device) {
    }

    public void onDeviceUpdated(DiscoveryContext dc, ConnectableDevice device) {
    }

    public void onDeviceRemoved(DiscoveryContext dc, ConnectableDevice device) {
    }

    /**
     * An SSDP answer came, but the description could not be read.
     */
    public void onDiscoveryFailed(DiscoveryContext dc, ConnectableDevice device, Exception error) {
    }
}
