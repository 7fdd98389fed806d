package unnamed;

/**
 * Connection events of the media servers.
 */
public interface DeviceDescriptor {

    void mediaServerAdded(Device2 device);

    void mediaServerRemoved(Device2 device, int forceTransportMode);
}
