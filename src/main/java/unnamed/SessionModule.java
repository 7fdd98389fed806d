/*
 * Dagger module that constructs the devices presenter, an UpnpDeviceDiscovery and the
 * online-source presenter; every method builds a new object from its arguments, passed through
 * unchanged.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

public class SessionModule {
    DevicesPresenter provideDevicesPresenter(DeviceDiscovery deviceDiscovery, Map<StreamToken, StreamController> deviceMap, EventBus batterySaver, AllConnectApplication application) {
        return new DevicesPresenter(deviceDiscovery, deviceMap, batterySaver, application);
    }

    /**
     * The discovery is always an UpnpDeviceDiscovery built from the application, registry and
     * local device in that order.
     */
    DeviceDiscovery provideDeviceDiscovery(AllConnectApplication application, DeviceListenerRegistry deviceListenerRegistry, LocalDevice localDevice) {
        return new UpnpDeviceDiscovery(application, deviceListenerRegistry, localDevice);
    }

    OnlineSourcePresenter provideOnlineSourcePresenter(AllConnectApplication application) {
        return new OnlineSourcePresenter(application);
    }
}
