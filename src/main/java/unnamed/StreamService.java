/*
 * Declares what a stream backend offers: starting single media, image slideshows and queues on a
 * device id, moving a stream to another device, seeking, and asking about queues and controllers.
 * The calls that start or move a stream return a StreamToken. Later calls such as seekTo,
 * getQueueSize, hasController and getPlaybackServices take that token to name the stream.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Starts, queues and steers streams; each stream is named by a StreamToken and has its own bus.
 */
public interface StreamService {

    EventBus getPlaybackServices(StreamToken token);

    /**
     * Takes the token of the running stream and a target device id, and returns the StreamToken
     * for the stream on that device.
     */
    StreamToken switchDevice(StreamToken currentOutputStreamToken, String newDeviceId) throws DeviceDisconnectedException, StreamException;

    StreamToken playStream(String deviceId, MediaInfo mediaInfo) throws DeviceDisconnectedException;

    StreamToken addToQueue(String deviceId, List<MediaInfo> mediaInfos) throws DeviceDisconnectedException, StreamException;

    StreamToken playImagesFrom(String deviceId, List<MediaInfo> imageList, int index) throws DeviceDisconnectedException;

    void seekTo(StreamToken streamToken, int position, long seekPosition) throws DeviceDisconnectedException;

    int getQueueSize(StreamToken streamToken);

    StreamToken queueMedia(String deviceId, MediaInfo mediaInfo) throws DeviceDisconnectedException, StreamException;

    boolean hasController(StreamToken streamToken);
}
