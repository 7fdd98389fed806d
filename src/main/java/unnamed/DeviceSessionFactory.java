/*
 * An eagerly created singleton. Each createSession call wraps the device and descriptor in a new
 * DeviceSession.
 */
package unnamed;

final class DeviceSessionFactory {

    private static final DeviceSessionFactory instance = new DeviceSessionFactory();

    private DeviceSessionFactory() {
    }

    static DeviceSessionFactory getInstance() {
        return instance;
    }

    DeviceSession createSession(Device2 device, DeviceDescriptor descriptor) {
        return new DeviceSession(device, descriptor);
    }
}
