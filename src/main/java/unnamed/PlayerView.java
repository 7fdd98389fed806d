package unnamed;

/**
 * A view that shows a device, told about the state of its connection.
 */
public interface PlayerView {

    void showConnectionError();

    void showConnected();

    void showDisconnected();

    void showDeviceReady();

    void showAuthenticationRequired();

    void showDeviceUnavailable();
}
