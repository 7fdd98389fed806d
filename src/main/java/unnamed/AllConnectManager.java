/*
 * Connects and disconnects TV receivers whose device object is an AirPlaySession and passes
 * outcomes to the ConnectionListener. The discovery and session methods only log.
 */
package unnamed;

/**
 * Connects and disconnects the TV receivers (FireTV, Roku, the app's own receiver) through their
 * AirPlaySession.
 */
final class AllConnectManager {

    private final ConnectionListener listener;

    AllConnectManager(ConnectionListener listener) {
        this.listener = listener;
    }

    void connect(RemoteDevice device) {
        AirPlaySession session = (AirPlaySession) device.getDevice();
        session.setDevice(device);
        session.connect(listener);
    }

    void disconnect(RemoteDevice device, int forceTransportMode) {
        ((AirPlaySession) device.getDevice()).disconnect();
        // Removal is reported as soon as the session's disconnect returns, whatever the receiver
        // does.
        listener.deviceRemoved(device, forceTransportMode);
    }

    void startDiscovery(String clientId) {
        Logger.d("AllConnect discovery for client %s", clientId);
    }

    void startSession(String code) {
        Logger.d("AllConnect session %s started", code);
    }

    void stopSession(String code) {
        Logger.d("AllConnect session %s stopped", code);
    }
}
