/*
 * Dagger module for a connection to one device, keyed by the id given at construction; it builds
 * the Device, source discovery, and the main-menu and sources presenters.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class ConnectionModule {

    private final String deviceId;

    public ConnectionModule(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * equalsIgnoreCase on the literal means any casing of the reserved id matches, and a null
     * deviceId returns false, so null ends up as a DeviceConnector.
     */
    Device provideDevice(DeviceListenerRegistry deviceListenerRegistry, LocalDevice localDevice) {
        // The reserved local id selects the on-device implementation.
        if ("LOCAL_DEVICE_ID".equalsIgnoreCase(deviceId)) {
            return new LocalDevice2(localDevice);
        }
        return new DeviceConnector(deviceListenerRegistry, deviceId);
    }

    SourceDiscovery provideSourceDiscovery(DeviceListenerRegistry deviceListenerRegistry) {
        return new DefaultSourceDiscovery(deviceListenerRegistry);
    }

    MainMenuPresenter provideMainMenuPresenter(Device device, StreamService streamService, EventBus batterySaver) {
        return new MainMenuPresenter(device, streamService, batterySaver);
    }

    SourcesPresenter provideSourcesPresenter(SourceDiscovery sourceDiscovery) {
        return new SourcesPresenter(sourceDiscovery);
    }
}
