package unnamed;

/**
 * Handed to every DeviceListenerAdapter callback: the service that raised it.
 */
public class DiscoveryContext {

    private final UpnpService upnpService;

    DiscoveryContext(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }
}
