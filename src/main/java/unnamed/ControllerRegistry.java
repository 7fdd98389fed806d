/*
 * A lazily created singleton that turns StreamControl calls into CastCommandHandler calls. Each
 * command fetches the registered handler and checks that the controller is a
 * MultiDeviceStreamController. It rethrows any ControlException as a CacheException, so callers
 * handle one checked type. initStream creates a stream for a media item, devices and start
 * position; closeStream destroys it.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * Keeps the live streams to remote devices and passes commands on to the CastCommandHandler.
 */
public class ControllerRegistry {

    private static ControllerRegistry instance;

    private ControllerRegistry() {
    }

    /**
     * synchronized so concurrent first calls create one instance; create and getInstance return
     * the same object.
     */
    public static synchronized ControllerRegistry create() {
        if (instance == null) {
            instance = new ControllerRegistry();
        }
        return instance;
    }

    public static ControllerRegistry getInstance() {
        return create();
    }

    private static MultiDeviceStreamController streamer(StreamControl controller) {
        // Any other StreamControl, null included, gets an unchecked CastRuntimeException with
        // INVALID_ARGUMENTS rather than a CacheException.
        if (!(controller instanceof MultiDeviceStreamController)) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS, "Unknown stream " + controller);
        }
        return (MultiDeviceStreamController) controller;
    }

    private static CacheException toCacheException(ControlException e) {
        // A CacheException passes through unchanged. Any other ControlException is copied with its
        // error and message, and the copy has no cause set.
        return e instanceof CacheException ? (CacheException) e : new CacheException(e.getError(), e.getMessage());
    }

    public StreamControl initStream(MediaInfo mediaInfo, DeviceEventListener listener, List<Device2> devices, long position) {
        // The argument order differs from the handler's: devices and listener swap places, and
        // position becomes timeMS.
        return CastCommandHandler.getInstance().createPlayer(mediaInfo, devices, listener, position);
    }

    public void changeMedia(StreamControl controller, MediaInfo mediaInfo) throws CacheException {
        try {
            // getInstance runs before streamer checks the argument, so with no handler available
            // the NOT_INITIALIZED error surfaces before a wrong controller type is detected.
            CastCommandHandler.getInstance().load(streamer(controller), mediaInfo);
        } catch (ControlException e) {
            throw toCacheException(e);
        }
    }

    public void playStream(StreamControl controller) throws CacheException {
        try {
            CastCommandHandler.getInstance().play(streamer(controller));
        } catch (ControlException e) {
            throw toCacheException(e);
        }
    }

    public void pauseStream(StreamControl controller) throws CacheException {
        try {
            CastCommandHandler.getInstance().pause(streamer(controller));
        } catch (ControlException e) {
            throw toCacheException(e);
        }
    }

    public void stopStream(StreamControl controller) throws CacheException {
        try {
            CastCommandHandler.getInstance().stop(streamer(controller));
        } catch (ControlException e) {
            throw toCacheException(e);
        }
    }

    public void seek(StreamControl controller, long position) throws CacheException {
        try {
            CastCommandHandler.getInstance().seek(streamer(controller), position);
        } catch (ControlException e) {
            throw toCacheException(e);
        }
    }

    public void setVolume(StreamControl controller, int volume) throws CacheException {
        try {
            CastCommandHandler.getInstance().setVolume(streamer(controller), volume);
        } catch (ControlException e) {
            throw toCacheException(e);
        }
    }

    /**
     * Stops the stream on every device and forgets it.
     */
    public void closeStream(StreamControl controller) {
        // Needs no try block because the handler's destroy declares no checked exception. A wrong
        // controller type throws CastRuntimeException before removeController runs.
        CastCommandHandler.getInstance().destroy(streamer(controller));
        removeController(controller);
    }

    /** The streams are held by their callers; nothing is kept here to remove. */
    public void removeController(StreamControl controller) {
    }
}
