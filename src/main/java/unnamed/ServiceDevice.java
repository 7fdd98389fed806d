/*
 * A Connectable for the local device, which is always reported online and has no handler.
 */
package unnamed;

import java.util.List;

/**
 * A device this phone itself offers.
 */
public class ServiceDevice extends Connectable<DeviceDescription, ServiceDevice, RemoteService> {

    public ServiceDevice(String type, DeviceDescription description, List<RemoteService> services) {
        super(type, description, services);
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public Object getHandler() {
        return null;
    }

    @Override
    public ServiceDevice[] getChildren() {
        // Copies the child list into a new array on each call.
        return childList().toArray(new ServiceDevice[0]);
    }
}
