/*
 * Wraps a UPnP device and classifies it from its device type string as a DLNA renderer or a media
 * server, with version 1 or 2. Identity comes from the wrapped device's hashCode, which drives
 * getID, equals and hashCode. loadProtocolInfo queries the device's ConnectionManager service and,
 * when the action completes, stores the result and reports the device as added. getProtocols then
 * turns that protocol list into the media types the renderer accepts.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class DlnaDevice extends BaseDevice {
  public enum DlnaVersion {
    VERSION1,
    VERSION2
  }

  final String TAG = this.getClass().getSimpleName();
  private DlnaVersion version;
  Connectable<?, ?, ?> upnpDevice;
  ProtocolInfos protocolInfo;

  public DlnaDevice(Connectable<?, ?, ?> upnpDevice) {
    this.upnpDevice = upnpDevice;

    // An invalid device, or a type string that names neither role, leaves deviceType unassigned
    // here and version null. A MediaRenderer type containing neither :1 nor :2 gets DLNA with a
    // null version.
    if (upnpDevice.isValid()) {
      if (upnpDevice.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer")) {
        deviceType = DeviceType.DLNA;
        if (upnpDevice.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer:1")) {
          version = DlnaVersion.VERSION1;
        } else if (upnpDevice.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer:2")) {
          version = DlnaVersion.VERSION2;
        }
      } else if (upnpDevice.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer")) {
        deviceType = DeviceType.MEDIASERVER;
        if (upnpDevice.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer:1")) {
          version = DlnaVersion.VERSION1;
        } else if (upnpDevice.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer:2")) {
          version = DlnaVersion.VERSION2;
        }
      }
    }
  }


  public Connectable<?, ?, ?> getUpnpDevice() {
    return upnpDevice;
  }

  public ProtocolInfos getProtocolInfo() {
    return protocolInfo;
  }

  public DlnaVersion getVersion() {
    return version;
  }

  public void loadProtocolInfo(final ConnectionListener deviceListener, final Device2 deviceInfo) throws CacheException {
    ControlPoint controlPoint = UpnpEnvironment.getInstance().getControlPoint();
    ServiceType serviceType = new ServiceType("ConnectionManager");
    RemoteService connectionService = null;
    // The lookup tries the version 2 service id (VERSION2 devices only), then the service type,
    // then the unversioned service id.
    if (version == DlnaVersion.VERSION2 && connectionService == null) {
      connectionService = upnpDevice.findServiceById(new ServiceId("schemas-upnp-org", "ConnectionManager", 2));
    }
    if (connectionService == null) {
      connectionService = upnpDevice.findServiceByType(serviceType);
    }
    if (connectionService == null) {
      connectionService = upnpDevice.findServiceById(new ServiceId("schemas-upnp-org", "ConnectionManager"));
    }
    // When no service is found, only a log line is written and deviceListener is never called, so
    // the connect never reports the device as added.
    if (connectionService == null) {
      Logger.d("service is null");
    } else {
      controlPoint.execute(new ProtocolInfoCallback(connectionService) {
        @Override
        public void onSuccess(ActionInvocation actionInvocation, ProtocolInfos action1, ProtocolInfos action2) {
          // GetProtocolInfo on the ConnectionManager service retrieves the protocols the device supports
          protocolInfo = (ProtocolInfos) action1.clone();
          Logger.d("getprotocolInfo successfully");
          deviceListener.deviceAdded(deviceInfo);
        }

        @Override
        public void onFailure(ActionInvocation actionInvocation, UpnpError upnpError, String s) {

          Logger.d("error getprotocolinfo:" + s);
          // A failure still reports the device as added; with protocolInfo null, getProtocols
          // advertises audio, video and image.
          protocolInfo = null;
          deviceListener.deviceAdded(deviceInfo);
        }
      });
    }
  }

  @Override
  public boolean equals(Object rhs) {
    boolean equal = false;
    if (rhs != null) {
      if (rhs instanceof DlnaDevice) {
        if (((BaseDevice) rhs).getDeviceType() == DeviceType.DLNA || ((BaseDevice) rhs).getDeviceType() == DeviceType.MEDIASERVER) {
          DlnaDevice obj = (DlnaDevice) rhs;
          equal = this.getID().equals(obj.getID());
        }
      }
    }
    return equal;
  }

  @Override
  public String getID() {
    // The id is the decimal string of the wrapped device's hashCode; for example, 42 gives "42",
    // so equal ids follow equal hash codes.
    return Integer.toString(upnpDevice.hashCode());
  }

  @Override
  public int hashCode() {
    return upnpDevice.hashCode();
  }

  @Override
  public DeviceType getDeviceType() {
    return deviceType;
  }

  @Override
  public Set<MediaType2> getProtocols() {
    Set<MediaType2> types = new HashSet<>();
    // Media servers get an empty set. Each entry counts once, tested for audio, then video, then
    // image, so a content format such as audio/mpeg adds only AUDIO.
    if (deviceType != DeviceType.MEDIASERVER) {
      if (protocolInfo != null) {
        for (int i = 0; i < protocolInfo.size(); i++) {
          if (protocolInfo.get(i).getContentFormat().contains("audio")) {
            types.add(MediaType2.AUDIO);
          }
          else if (protocolInfo.get(i).getContentFormat().contains("video")) {
            types.add(MediaType2.VIDEO);
          }
          else if (protocolInfo.get(i).getContentFormat().contains("image")) {
            types.add(MediaType2.IMAGE);
          }
        }
      } else {
        types.add(MediaType2.AUDIO);
        types.add(MediaType2.VIDEO);
        types.add(MediaType2.IMAGE);
      }
    }
    return types;
  }

}
