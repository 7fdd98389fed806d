/*
 * Supplies the change-device screen's objects. The discovery repository is built with the stored
 * device id, and the presenter is built on that repository, the stream service and the event bus.
 * Each call returns a new instance.
 */
package unnamed;

import de.greenrobot.event.EventBus;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Holds the id of the device whose stream the change-device screen moves.
 */
public final class AppModule2 {

  private final String deviceId;

  public AppModule2(String deviceId) {
    this.deviceId = deviceId;
  }

  DeviceRepository provideDeviceRepository(AllConnectApplication application, DeviceListenerRegistry deviceListenerRegistry, LocalDevice localDevice) {
    return new DeviceDiscoveryManager(application, deviceListenerRegistry, localDevice, deviceId);
  }

  ChangeDevicePresenter provideChangeDevicePresenter(DeviceRepository deviceRepository, StreamService streamService, EventBus eventBus) {
    return new ChangeDevicePresenter(deviceRepository, streamService, eventBus);
  }
}
