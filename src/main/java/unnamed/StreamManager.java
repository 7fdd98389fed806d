/*
 * Keeps one StreamController per StreamToken in the injected map and routes play, queue, seek and
 * device-switch requests to it. A request names a device id. resolveDevice maps the
 * LOCAL_DEVICE_ID literal to the local device and any other id to the registry. A token is then
 * built from the device and the media type, and getOrCreateController finds or builds the
 * controller for it. Most public entry points finish by calling seekTo to start playback at a
 * chosen queue position. This class never removes controllers from the map.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Manager of all playing media streams. A controller is kept for each stream token.
 */
public class StreamManager implements StreamService {

    /**
     * A bus is requested from it for every controller created here, and that bus goes to the new
     * controller's constructor.
     */
    private final Provider<EventBus> controllerProvider;
    /**
     * getOrCreateController locks on this map while creating. Lookups elsewhere read it without
     * locking.
     */
    private final Map<StreamToken, StreamController> controllers;
    private final DeviceListenerRegistry deviceRegistry;
    private final Device2 localDevice;
    /**
     * The same bus instance is passed to every controller built by getOrCreateController, next to
     * each controller's own bus.
     */
    private final EventBus playbackServices;
    private final MediaRepository mediaRepository;
    private final Context context;
    private final ControllerRegistry subtitleRepository;
    /**
     * One StreamTokenListener per image token. Keeping it lets playImagesFrom find the same
     * instance again instead of creating a new one on each call.
     */
    private final Map<StreamToken, StreamTokenListener> tokenListeners = new ConcurrentHashMap<StreamToken, StreamTokenListener>();


    @Inject
    public StreamManager(DeviceListenerRegistry deviceRegistry, ControllerRegistry subtitleRepository, MediaRepository mediaRepository, Provider<EventBus> controllerProvider, EventBus callback, Map<StreamToken, StreamController> controllers, Context context, LocalDevice localDevice) {
        this.deviceRegistry = deviceRegistry;
        this.subtitleRepository = subtitleRepository;
        this.mediaRepository = mediaRepository;
        this.controllerProvider = controllerProvider;
        this.playbackServices = callback;
        this.controllers = controllers;
        this.context = context;
        this.localDevice = localDevice;
    }

    private void addMediaListener(StreamController controller) {
        // registerSticky also delivers the bus's current sticky events to the new listener at
        // once, not only events posted later.
        controller.getPlaybackServices().registerSticky(new MediaListener(controller.getPlaybackServices()));
    }

    /**
     * The stream type comes from the first item only. The whole list goes to that token's
     * controller, whatever the other items' types. Callers must pass a non-empty list, and
     * addToQueue checks this.
     */
    private StreamToken addListToQueue(String deviceId, List<MediaInfo> mediaInfos) throws DeviceDisconnectedException {
    	Device2 device = this.resolveDevice(deviceId);
    	StreamToken token = StreamToken.fromMedia(device, mediaInfos.get(0).getMediaType());
    	StreamController controller = getOrCreateController(token, device);
    	controller.enqueueAll(mediaInfos);

    	return token;
    }

    /**
     * Appends one item and does not seek. Each caller decides which queue position to play.
     */
    private StreamToken startStream(String deviceId, MediaInfo mediaInfo) throws DeviceDisconnectedException {
        Device2 device = this.resolveDevice(deviceId);
        StreamToken streamToken = StreamToken.fromMedia(device, mediaInfo.getMediaType());

        StreamController controller = getOrCreateController(streamToken, device);
        Logger.debug("controller.getStreamToken()=%s", controller.getStreamToken());

        controller.enqueue(mediaInfo);
        return streamToken;
    }

    private Device2 resolveDevice(String deviceId) throws DeviceDisconnectedException {
        Device2 device;
        // The literal id skips the registry. For any other id a missing entry throws
        // DeviceDisconnectedException, and the cast expects the registry's values to be Device2.
        if ("LOCAL_DEVICE_ID".equals(deviceId)) {
            device = localDevice;
        } else {
            device = (Device2) deviceRegistry.getDevices().get(deviceId);
            if (device == null) {
                Logger.debug("Unable to stream to device [%s]", deviceId);
                throw new DeviceDisconnectedException(String.format("Unable to stream to device [%s]", deviceId));
            }
        }

        return device;
    }

    /**
     * Double-checked creation: the first lookup is unlocked, and the second runs inside
     * synchronized(controllers), so two threads racing on the same new token build one controller.
     * The class is chosen as follows: local device with OTHER gives LocalPlaybackController, local
     * with IMAGE gives PhotoPlaybackController, remote with IMAGE gives TimedPlaybackController,
     * and remote with OTHER gives StreamPlaybackController. Any other stream type leaves
     * controller null, and the put or the init call then fails with a NullPointerException.
     */
    protected StreamController getOrCreateController(StreamToken streamToken, Device2 deviceInfo) {
        StreamController controller = controllers.get(streamToken);
        if (controller == null) {
            synchronized (controllers) {
                controller = controllers.get(streamToken);
                if (controller == null) {
                    EventBus callback = controllerProvider.get();

                    // Whether the device is local is decided from the token's device id, not from
                    // deviceInfo.
                    if (streamToken.getDeviceId().equals("LOCAL_DEVICE_ID")) {
                        if (streamToken.getStreamType() == StreamToken.StreamType.OTHER) {
                            controller = new LocalPlaybackController(mediaRepository, callback, playbackServices, deviceInfo, streamToken, context);
                        } else if(streamToken.getStreamType() == StreamToken.StreamType.IMAGE){
                            controller = new PhotoPlaybackController(subtitleRepository, deviceRegistry, callback, playbackServices, deviceInfo, streamToken, context);
                        }
                    } else {
                        if (streamToken.getStreamType() == StreamToken.StreamType.IMAGE) {
                        	controller = new TimedPlaybackController(subtitleRepository, deviceRegistry, callback, playbackServices, deviceInfo, streamToken, context);
                        } else if(streamToken.getStreamType() == StreamToken.StreamType.OTHER) {
                            controller = new StreamPlaybackController(subtitleRepository, deviceRegistry, callback, playbackServices, deviceInfo, streamToken, context);
                        }
                    }
                    controllers.put(streamToken, controller);
                    // init runs after the put and still inside the lock, so other threads can
                    // already get the controller from the unlocked lookup before init finishes.
                    controller.init();
                }
            }
        }

        return controller;
    }

    @Override
    public EventBus getPlaybackServices(@NonNull StreamToken token) {
        StreamController controller = controllers.get(token);
        // Returns null rather than creating a controller when none exists for the token.
        return controller != null ? controller.getPlaybackServices() : null;
    }

    /**
     * Moves a token's playback to another device and returns the new token. If a controller
     * already exists for the new device and the same stream type, it takes over the old session.
     * Otherwise a new remote controller is built from the old one, and a local target without an
     * existing controller is refused. The old controller stays in the map.
     */
    @Override
    public StreamToken switchDevice(StreamToken currentOutputStreamToken, String newDeviceId) throws DeviceDisconnectedException, StreamException {
        StreamController oldController = controllers.get(currentOutputStreamToken);
        if (oldController == null) {
            throw new StreamException("Old controller not found", R.string.controller_error);
        }

        Device2 newDevice = null;

        if (newDeviceId.equals("LOCAL_DEVICE_ID")) {
            newDevice = localDevice;
        } else {
            // A null result from the registry becomes a StreamException below, whereas
            // resolveDevice throws DeviceDisconnectedException.
            newDevice = deviceRegistry.findDevice(newDeviceId);
        }

        if (newDevice == null) {
            throw new StreamException("New device not found", R.string.device_not_found_error);
        }

        // Keeps the old stream type and takes the id from the resolved device; only the device
        // changes.
        StreamToken newStreamToken = StreamToken.create(newDevice.getDeviceId(), currentOutputStreamToken.getStreamType());

        if (controllers.containsKey(newStreamToken)) {
            controllers.get(newStreamToken).takeOverSession(oldController.getSession());
        } else {
            if (newDeviceId.equals("LOCAL_DEVICE_ID")) {
                throw new StreamException("Switching to local is not supported", R.string.switch_local_error);
            } else {
                StreamController controller;

                if (currentOutputStreamToken.getStreamType() == StreamToken.StreamType.IMAGE) {
                    // Built from the old controller. Unlike the getOrCreateController path, it
                    // gets neither the shared playbackServices bus nor the context, but it still
                    // goes through put and then init.
                    controller = new TimedPlaybackController(oldController, subtitleRepository, deviceRegistry, controllerProvider.get(), newDevice, newStreamToken);
                } else {
                    controller = new StreamPlaybackController(oldController, subtitleRepository, deviceRegistry, controllerProvider.get(), newDevice, newStreamToken);
                }

                controllers.put(newStreamToken, controller);
                controller.init();
            }
        }

        // The old controller's last sticky PlaybackStatus decides the seek. With a status whose
        // state is neither STOPPED nor ERROR, the old progress is used. Without a status, it seeks
        // to 0. Otherwise it does not seek.
        PlaybackStatus status = oldController.getPlaybackServices().getStickyEvent(PlaybackStatus.class);
        if (status != null) {
            long progress = status.getProgress();
            PlaybackState state = status.getState();
            if (state != PlaybackState.STOPPED && state != PlaybackState.ERROR) {
                // Example: old controller at queue index 2 with state PLAYING and progress 45000
                // gives seekTo(newToken, 2, 45000).
                seekTo(newStreamToken, oldController.getCurrentPosition(), progress);
            }
        } else {
            seekTo(newStreamToken, oldController.getCurrentPosition(), 0l);
        }

        // Registered on the old controller's bus on each switch, after the new controller is set
        // up.
        addMediaListener(oldController);

        return newStreamToken;
    }

    /**
     * Start to stream/play the media given by the {@code mediaInfo}.
     */
    @Override
    public StreamToken playStream(String deviceId, MediaInfo mediaInfo) throws DeviceDisconnectedException {
        // Plays the item just appended, which is the last in the queue. With 3 items already
        // queued, the new one is index 3, and getQueueSize() - 1 = 4 - 1 = 3.
        StreamToken token = startStream(deviceId, mediaInfo);
        
        if (token != null) {
            StreamController controller = controllers.get(token);
            if (controller != null) {
                int index = controller.getQueueSize() - 1;
                seekTo(token, index, 0);
            }
        }

        return token;
    }

    /**
     * Add medias into the playing queue
     */
    @Override
    public StreamToken addToQueue(@NonNull String deviceId, @NonNull List<MediaInfo> mediaInfos) throws DeviceDisconnectedException, StreamException {
    	// An empty list is refused before any device lookup, because addListToQueue reads the
    	// first element.
    	if (mediaInfos.isEmpty()) {
    		Logger.error("adding empty list into playing queue");
    		throw new StreamException("adding empty list into playing queue", R.string.no_media_to_add);
    	}
    	
    	MediaType2 mediaType = mediaInfos.get(0).getMediaType();
        // Video and image lists cannot be queued on the local device. The type is again taken from
        // the first item only.
        if ("LOCAL_DEVICE_ID".equals(deviceId) && (MediaType2.VIDEO == mediaType || MediaType2.IMAGE == mediaType)) {
            String errMsg = context.getString(R.string.queue_local_not_supported);
            throw new StreamException(errMsg, R.string.queue_local_not_supported);
        }
        
    	StreamToken token = addListToQueue(deviceId, mediaInfos);
    
        StreamController controller = controllers.get(token);
        Logger.debug("queue size = %d", controller.getQueueSize());
        if (controller != null) {
            // Seeks to the first of the items just added. A queue of 5 after adding 2 gives 5 - 2
            // = 3.
            int position = controller.getQueueSize() - mediaInfos.size();
            Logger.debug("queuePosition= %d",position);
            seekTo(token, position, 0);
        }
    	
    	return token;
    }

    @Override
    public StreamToken playImagesFrom(String deviceId, List<MediaInfo> imageList, int index) throws DeviceDisconnectedException {
        // A null or empty list throws IllegalArgumentException before the device is resolved.
        if (imageList == null || imageList.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Device2 device = this.resolveDevice(deviceId);
    	
    	// The type is fixed to IMAGE, so a remote device gets a TimedPlaybackController and the
    	// local device gets a PhotoPlaybackController.
    	StreamToken token = StreamToken.fromMedia(device, MediaType2.IMAGE);
    	StreamController controller = getOrCreateController(token, device);
    	
        // One StreamTokenListener per token is registered once on the controller's services. The
        // queue is replaced with imageList, and index is passed on unchecked.
        StreamTokenListener listener = tokenListeners.get(token);
        if (listener == null) {
            listener = new StreamTokenListener(token);
            tokenListeners.put(token, listener);
        }
        EventBus services = controller.getPlaybackServices();
        // Without this check a second call for the same token would register the listener again,
        // which EventBus refuses with an exception.
        if (!services.isRegistered(listener)) {
            services.register(listener);
        }
        controller.setQueue(imageList, index);
        
        // Playback starts at the same index that setQueue was given.
        seekTo(token, index, 0);
        
        return token;
    }

    @Override
    public void seekTo(StreamToken streamToken, int position, long seekPosition) throws DeviceDisconnectedException {
        // An unknown token is ignored without an error.
        StreamController controller = controllers.get(streamToken);

        if (controller != null) {
            // The device lookup only feeds the debug log. controller.seekTo runs whether or not
            // the device is found or connected.
            Device2 deviceInfo = deviceRegistry.findDevice(streamToken.getDeviceId());
            if (deviceInfo != null) {
                Logger.debug("deviceInfo=%s is connected=%s", deviceInfo.getDeviceId(), deviceInfo.isConnected());
            }
            controller.seekTo(position, seekPosition);
        }
    }

    @Override
    public int getQueueSize(StreamToken streamToken) {
        // Reads the queue from the sticky VolumeController event on the token's bus, not from the
        // controller. No bus, or no such sticky event, gives 0.
        EventBus callback = getPlaybackServices(streamToken);
        int size = 0;

        if (callback == null) {
            size = 0;
        } else {
            VolumeController volumeController = callback.getStickyEvent(VolumeController.class);
            size = volumeController == null ? 0 : volumeController.getQueue().size();
        }

        return size;
    }
    
    @Override
    public StreamToken queueMedia(String deviceId, MediaInfo mediaInfo) throws DeviceDisconnectedException, StreamException{
    	MediaType2 mediaType = mediaInfo.getMediaType();

        if ("LOCAL_DEVICE_ID".equals(deviceId) && (MediaType2.VIDEO == mediaType || MediaType2.IMAGE == mediaType)) {
            String errMsg = context.getString(R.string.queue_local_not_supported);
            throw new StreamException(errMsg, R.string.queue_local_not_supported);
        }
    	
    	// Unlike playStream, this only seeks when the queue holds just the new item. Adding to a
    	// non-empty queue triggers no seek here.
    	StreamToken token = startStream(deviceId, mediaInfo);
        
        if (token != null) {
            StreamController controller = controllers.get(token);
            if (controller != null) {
                if(controller.getQueueSize() == 1) { // seek only when the new media is the only one in the queue
                    seekTo(token, 0, 0);
                }
            }
        }

        return token;
    }

    @Override
    public boolean hasController(StreamToken streamToken) {
        // Only reports whether a controller exists; it never creates one.
        return controllers.containsKey(streamToken);
    }
}
