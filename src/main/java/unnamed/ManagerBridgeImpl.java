/*
 * Implements the bridge that DeviceManager's static initializer installs, forwarding each
 * operation to the DeviceManager instance passed in. Every override passes its arguments on
 * unchanged, so validation, exceptions and null handling are exactly those of the DeviceManager
 * method of the same name.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

final class ManagerBridgeImpl extends ManagerBridge {
  @Override
  protected DeviceManager create(final ConnectionListener deviceListener,
                                 final DeviceDescriptor mediaServerListener, final Context context,
                                 final Map<DeviceType, Boolean> supportedDevices) {
    // Returns the existing singleton when one exists; the arguments then only go through the null
    // checks.
    return DeviceManager.create(deviceListener, mediaServerListener, context, supportedDevices);
  }

  @Override
  protected Map<String, RemoteDevice> getConnectedDevices(final DeviceManager deviceManager) {
    // Hands back DeviceManager's live map, not a copy.
    return deviceManager.getConnectedDevices();
  }

  @Override
  protected void connectDevice(final DeviceManager deviceManager, final RemoteDevice info) throws CacheException {
    // A CacheException from the DLNA path propagates to the caller.
    deviceManager.connectDevice(info);
  }

  @Override
  protected void disconnectDevice(final DeviceManager deviceManager, final RemoteDevice info, final int forceTransportMode) {
    deviceManager.disconnectDevice(info, forceTransportMode);
  }

  @Override
  protected void addDeviceListener(final DeviceManager deviceManager, final ConnectionListener deviceListener) {
    deviceManager.addDeviceListener(deviceListener);
  }

  @Override
  protected void addMediaServerListener(final DeviceManager deviceManager, final DeviceDescriptor mediaListener) {
    deviceManager.addMediaServerListener(mediaListener);
  }

  @Override
  protected void startAllConnectSession(final DeviceManager deviceManager, final String codeVal) {
    // This call, startAllConnectDiscovery or stopAllConnectSession creates the AllConnect manager
    // on first use.
    deviceManager.startAllConnectSession(codeVal);
  }

  @Override
  protected Map<String, RemoteDevice> getConnectedMediaServers(final DeviceManager deviceManager) {
    return deviceManager.getConnectedMediaServers();
  }

  @Override
  protected void connectMediaServer(final DeviceManager deviceManager, final RemoteDevice mediaServer) throws CacheException {
    // Throws NOT_INITIALIZED_FOR_DEVICE_TYPE unless DLNA is enabled and at least one media-server
    // listener is registered.
    deviceManager.connectMediaServer(mediaServer);
  }

  @Override
  protected void disconnectMediaServer(final DeviceManager deviceManager, final RemoteDevice mediaServer, final int forceTransportmode) {
    deviceManager.disconnectMediaServer(mediaServer, forceTransportmode);
  }

  @Override
  protected void removeDeviceListener(final DeviceManager deviceManager, final ConnectionListener deviceListener) {
    // A null listener is ignored here, while addDeviceListener rejects it.
    deviceManager.removeDeviceListener(deviceListener);
  }

  @Override
  protected void removeMediaServerListener(final DeviceManager deviceManager, final DeviceDescriptor mediaListener) {
    deviceManager.removeMediaServerListener(mediaListener);
  }

  @Override
  protected void startAllConnectDiscovery(final DeviceManager deviceManager, final String clientID) {
    deviceManager.startAllConnectDiscovery(clientID);
  }

  @Override
  protected void setChromecastAppId(final DeviceManager deviceManager, final String appId) {
    // Throws when the Chromecast manager was not enabled at creation.
    deviceManager.setChromecastAppId(appId);
  }

  @Override
  protected void stopAllConnectSession(final DeviceManager deviceManager, final String codeVal) {
    deviceManager.stopAllConnectSession(codeVal);
  }
}
