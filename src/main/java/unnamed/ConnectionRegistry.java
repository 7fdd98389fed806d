package unnamed;

/**
 * Connection callbacks of one device for the app. onDisconnected comes before a connect starts.
 */
public interface ConnectionRegistry {

    void onDisconnected(Device2 device);

    void onConnected(Device2 device);

    void onError(Device2 device, CacheException exception);

    void onConnectionIssue(Device2 device, int reason);
}
