/*
 * A discovered device that records its description URL. isOnline is always true, and getHandler
 * wraps the location in a new HttpDevice on each call. Embedded devices are added through
 * addChild.
 */
package unnamed;

import java.net.URL;
import java.util.List;

/**
 * A device found on the network, with the location of its description.
 */
public class ConnectableDevice extends Connectable<DeviceDescription, ConnectableDevice, RemoteService> {

    private final URL location;

    public ConnectableDevice(String type, DeviceDescription description, List<RemoteService> services, URL location) {
        super(type, description, services);
        this.location = location;
    }

    public URL getLocation() {
        return location;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public Object getHandler() {
        return new HttpDevice(location);
    }

    @Override
    public ConnectableDevice[] getChildren() {
        // Returns a new array copy, so later addChild calls do not change arrays already returned.
        return childList().toArray(new ConnectableDevice[0]);
    }

    void addChild(ConnectableDevice child) {
        childList().add(child);
    }
}
