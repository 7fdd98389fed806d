/*
 * Connects each Chromecast RemoteDevice through a GoogleApiClient and reports the outcome to a
 * ConnectionListener. On connect success, the client and a new RemoteMediaPlayer are stored before
 * deviceAdded, so listeners see a ready connection. Suspension reports deviceRemoved with mode 0,
 * and failure reports deviceRemovedWithError. disconnect tears the client down and clears both
 * fields before reporting removal.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Connects Chromecast devices: a device is added once its API client is connected and its media
 * player is ready.
 */
final class ChromecastManager {

    private final ConnectionListener listener;
    private final Context context;
    /**
     * Used only in the connect log line; it stays null until setCastAppId is called.
     */
    private String castAppId;

    ChromecastManager(ConnectionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    void setCastAppId(String castAppId) {
        this.castAppId = castAppId;
    }

    void connect(final RemoteDevice device) {
        // Throws ClassCastException unless the device wraps a CastConnection.
        final CastConnection connection = (CastConnection) device.getDevice();
        final GoogleApiClient client = new GoogleApiClient(context, connection.getCastDevice());
        client.connect(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                Logger.i("Chromecast %s connected, app %s", device.getDeviceName(), castAppId);
                connection.setApiClient(client);
                connection.setRemoteMediaPlayer(new RemoteMediaPlayer());
                listener.deviceAdded(device);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                listener.deviceRemoved(device, 0);
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(int errorCode) {
                // The failure code is folded into the message under NO_DEVICE_CONNECTED.
                listener.deviceRemovedWithError(device,
                        new CacheException(ErrorCode2.NO_DEVICE_CONNECTED, "Cast connection failed: " + errorCode));
            }
        });
    }

    /**
     * Disconnects the device.
     */
    void disconnect(RemoteDevice device, int forceTransportMode) {
        CastConnection connection = (CastConnection) device.getDevice();
        // The client is null if a connection never completed, so it is disconnected only when
        // present. The fields are cleared and the listener is told either way.
        if (connection.getApiClient() != null) {
            connection.getApiClient().disconnect();
        }
        connection.setApiClient(null);
        connection.setRemoteMediaPlayer(null);
        listener.deviceRemoved(device, forceTransportMode);
    }
}
