/*
 * Wraps a CastDevice as a BaseDevice of type CHROMECAST. The API client and media player are set
 * through package-private setters once connected, and are reset to null on disconnect. getID,
 * equals and hashCode all use the cast device id, so two wrappers of the same device are equal and
 * hash alike.
 */
package unnamed;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/**
 * A Chromecast device with its connection: the API client and the media player, both null until
 * ChromecastManager has connected it.
 */
public class CastConnection extends BaseDevice {

    private final CastDevice castDevice;
    private GoogleApiClient apiClient;
    private RemoteMediaPlayer remoteMediaPlayer;

    public CastConnection(CastDevice castDevice) {
        this.castDevice = castDevice;
        this.deviceType = DeviceType.CHROMECAST;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    void setApiClient(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return remoteMediaPlayer;
    }

    void setRemoteMediaPlayer(RemoteMediaPlayer remoteMediaPlayer) {
        this.remoteMediaPlayer = remoteMediaPlayer;
    }

    @Override
    public String getID() {
        return castDevice.getDeviceId();
    }

    @Override
    public Set<MediaType2> getProtocols() {
        // A new set is built on each call and always holds audio, video and image. Changing it
        // does not affect later calls.
        Set<MediaType2> types = new HashSet<>();
        types.add(MediaType2.AUDIO);
        types.add(MediaType2.VIDEO);
        types.add(MediaType2.IMAGE);
        return types;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CastConnection && getID().equals(((CastConnection) obj).getID());
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }
}
