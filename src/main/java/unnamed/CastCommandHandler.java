/*
 * Holds the one handler that carries out stream commands on a MultiDeviceStreamController: create,
 * play, pause, stop, seek, volume, mute, load media, set or list routes, and destroy. An
 * implementation calls register. getInstance loads MultiDeviceStreamController by name when
 * nothing is registered, so that the class's loading can register a handler.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * Carries out the ControllerRegistry's commands on a stream. The implementation registers itself.
 */
public abstract class CastCommandHandler {

    /**
     * Static and unsynchronized; a later register replaces the earlier handler.
     */
    private static CastCommandHandler instance;

    public static void register(CastCommandHandler handler) {
        instance = handler;
    }

    static CastCommandHandler getInstance() {
        if (instance == null) {
            try {
                // The handler registers itself when the stream class is loaded.
                Class.forName("unnamed.MultiDeviceStreamController");
            } catch (ClassNotFoundException e) {
                // A missing class becomes an unchecked CastRuntimeException with NOT_INITIALIZED.
                // If the class loads but registers nothing, getInstance returns null.
                throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED, e.getMessage());
            }
        }
        return instance;
    }

    /**
     * ControllerRegistry.initStream passes its start position here as timeMS.
     */
    protected abstract MultiDeviceStreamController createPlayer(MediaInfo mediaInfo, List<Device2> devices, DeviceEventListener errorListener, long timeMS);

    protected abstract void play(MultiDeviceStreamController streamer) throws ControlException;

    protected abstract void pause(MultiDeviceStreamController streamer) throws ControlException;

    protected abstract void stop(MultiDeviceStreamController streamer) throws ControlException;

    protected abstract void seek(MultiDeviceStreamController streamer, long timeMS) throws ControlException;

    protected abstract void setVolume(MultiDeviceStreamController streamer, int volume) throws ControlException;

    protected abstract void setMuted(MultiDeviceStreamController controller, boolean muted);

    protected abstract void load(MultiDeviceStreamController streamer, MediaInfo mediaInfo) throws ControlException;

    protected abstract void setRoute(MultiDeviceStreamController streamer, Device2 device);

    protected abstract List<Device2> getRoutes(MultiDeviceStreamController streamer);

    protected abstract void destroy(MultiDeviceStreamController streamer);
}
