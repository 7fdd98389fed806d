package unnamed;

/**
 * A media server the content cache has a session with, and the listener of its connection.
 */
final class DeviceSession {

    private final Device2 device;
    private final DeviceDescriptor descriptor;

    DeviceSession(Device2 device, DeviceDescriptor descriptor) {
        this.device = device;
        this.descriptor = descriptor;
    }
}
