package unnamed;

/**
 * Discovers media servers through the registry, as DeviceDiscoveryManager does for renderers, and
 * reports only MEDIASERVER devices. Servers the registry already knows are reported at each start.
 */
public class DefaultSourceDiscovery implements SourceDiscovery {

    private final DeviceListenerRegistry registry;
    private DiscoveryRequest discoveryRequest;

    public DefaultSourceDiscovery(DeviceListenerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void startDiscovery(final SourceDiscoveryListener listener) throws CacheException {
        if (discoveryRequest != null) {
            registry.removeListener(discoveryRequest);
        }
        discoveryRequest = new DiscoveryRequest(new DeviceDiscoveryListener() {
            @Override
            public void onDeviceDiscovered(Device2 device) {
                if (device.getDeviceType() == DeviceType.MEDIASERVER) {
                    listener.onSourceDiscovered(device);
                }
            }

            @Override
            public void onDeviceUpdated(Device2 device) {
                if (device.getDeviceType() == DeviceType.MEDIASERVER) {
                    listener.onSourceUpdated(device);
                }
            }

            @Override
            public void onDeviceRemoved(Device2 device) {
            }

            @Override
            public void onDiscoveryStarted() {
                listener.onDiscoveryStarted();
            }

            @Override
            public void onDiscoveryCompleted() {
                listener.onDiscoveryCompleted();
            }
        });
        registry.addListener(discoveryRequest);
        registry.startDiscovery();
        discoveryRequest.onDiscoveryStarted();
        for (Device2 device : registry.getDevices().values()) {
            if (device.getDeviceType() == DeviceType.MEDIASERVER) {
                listener.onSourceDiscovered(device);
            }
        }
    }

    @Override
    public void stopDiscovery() {
        if (discoveryRequest != null) {
            registry.removeListener(discoveryRequest);
            registry.stopDiscovery();
            discoveryRequest.onDiscoveryStopped();
            discoveryRequest = null;
        }
    }
}
