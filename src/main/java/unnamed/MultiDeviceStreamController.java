/*
 * Plays one media item on a group of cast receivers at once. Each command (load, play, pause,
 * seek, volume, stop) goes to the controller singleton that matches each device's type. This
 * object is passed to those controllers as the callback target, so device reports come back
 * through onStateReceived, onProgress, setDuration, onVolumeChanged, setMuted and the onPlayback*
 * methods. Those methods update the shared volatile state and pass a newly built PlaybackStatus to
 * the registered listeners. While non-image media plays, a StatusUpdater posted on an Android
 * Handler polls the first device in the list. Construction checks its inputs, registers the first
 * listener and starts loading at the given position right away.
 */
package unnamed;

import android.os.Handler;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as both the command side and the callback side of a playback session, so the same instance
 * is handed to every device controller call below.
 */
public class MultiDeviceStreamController implements StreamControl, PlaybackListener, DeviceEventListener, PlaybackController {

    /**
     * Delay in milliseconds between status polls after the first one; StatusUpdater reposts itself
     * with this value.
     */
    private static final int intervalMs = 1000;
    /**
     * Shared by all instances and changed only inside the synchronized static nextInstanceId, so
     * ids start at 1 and go up by one per construction.
     */
    private static int instanceCounter = 0;
    // Toggles between the two alternating DLNA status requests on each refresh
    private boolean dlnaAlternate = true;


    static {
        // Runs once when the class is loaded, before any instance exists, and registers a command
        // handler with CastCommandHandler.
        CastCommandHandler.register(new DefaultCommandHandler());
    }

    /**
     * Set once from nextInstanceId in the constructor and returned by getID.
     */
    private int instanceId;
    /**
     * Cleared by destroy or by setValid(false), and reported by isValid.
     */
    private boolean valid = true;
    /**
     * Holds the very list passed to the constructor, not a copy, so removeDevice2 also shrinks the
     * caller's list; the device at index 0 is the one polled for status.
     */
    private List<Device2> devices = new ArrayList<Device2>();
    /**
     * The list is synchronized, but iterating it still needs an explicit synchronized(mListeners)
     * block, which each loop over it in this class takes.
     */
    private List<DeviceEventListener> mListeners = Collections.synchronizedList(new ArrayList<DeviceEventListener>());
    /**
     * Volatile so that a state written by a device callback is visible to whichever thread builds
     * the next PlaybackStatus.
     */
    private volatile PlaybackState playbackState = PlaybackState.STOPPED;
    /**
     * A duration of zero means nothing has been reported yet, so createPlaybackStatus falls back
     * to the media metadata; seek treats positions as milliseconds.
     */
    private volatile long position = 0, mDuration = 0;
    /**
     * Stays -1 until a device reports a volume through onVolumeChanged.
     */
    private volatile int mVolume = -1;
    private volatile boolean muted = false;

    /**
     * Created in the constructor with new Handler(), so it binds to the constructing thread's
     * Looper and every status poll runs on that thread.
     */
    private Handler handler;
    /**
     * The poller that is scheduled now, or null when none is; startStatusUpdater2 replaces it and
     * stopStatusUpdater cancels and clears it.
     */
    private StatusUpdater statusUpdater;
    /**
     * Starts true, so the Chromecast end-of-media check cannot fire until a PLAYING, PAUSED or
     * BUFFERING state has cleared it; it is set true again once the finish has been reported, so
     * listeners hear about it only once.
     */
    private boolean playbackFinished = true;
    /**
     * Can be replaced by the test-media swap, by a resolved Dropbox fetch or by changeMedia; the
     * load and status code read whatever is stored here at that moment.
     */
    private MediaInfo mediaInfo;

    /**
     * Rejects null media, a null device list or a null listener, and also an empty device list,
     * with CastRuntimeException before any field is set; position is the start offset given to
     * every device.
     */
    protected MultiDeviceStreamController(MediaInfo media, List<Device2> device, DeviceEventListener listener,
                                          long position) {
        super();

        if (media == null || device == null || listener == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        }

        if (device.isEmpty()) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS,
                    "No devices given");
        }

        Logger.debug("in constructor");

        instanceId = nextInstanceId();
        mediaInfo = media;
        this.devices = device;
        addPlaybackListener(listener);
        // The Handler must exist before loadMedia runs, because a load callback such as
        // onPlaybackStarted posts the status updater to it.
        handler = new Handler();
        this.position = position;
        // Loading starts inside the constructor, so controller callbacks may reach the listener
        // before the constructor has returned.
        loadMedia(position);
    }

    /**
     * Asks one device, through its type's controller, for its state, position with duration, and
     * volume; the answers come back through this object's callback methods. StatusUpdater calls it
     * only with devices.get(0), so the other devices in the group are never polled. For Chromecast
     * it also detects the end of media here and reports onPlaybackFinished itself.
     */
    private void refreshStreamStatus2(Device2 device) {
        Logger.verbose("refreshStreamStatus(device=%s)", device.getDeviceName());

        switch (device.getDeviceType()) {
            case AIRPLAY:
                AirPlayController controller = AirPlayController.getInstance();
                // The primary AirPlay device gets a keep-alive with the flag true; the secondary
                // AirPlay devices get false from airplayKeepAlive2.
                controller.keepAlive(device, this, true);
                controller.requestStatus(device, this);
                break;

            case CHROMECAST:
                Logger.debug("Chromecast status update");
                ChromecastController cc = ChromecastController.getInstance();
                if (cc != null) {
                    cc.reportState(device, this);
                    // Reports the duration with the position.
                    cc.reportPosition(device, this);
                    cc.reportVolume(device, this);

                    // Fires only after a play, pause or buffer state has cleared playbackFinished;
                    // polling is then stopped, so no later poll repeats the finish.
                    if (!playbackFinished && cc.isMediaFinished(device)) {
                        Logger.debug("Chromecast playback finished");
                        synchronized (mListeners) {
                            for (DeviceEventListener listener : mListeners) {
                                if (listener != null) {
                                    listener.onPlaybackFinished(this, createPlaybackStatus());
                                }
                            }
                        }
                        playbackFinished = true;
                        stopStatusUpdater();
                    }
                }

                break;

            case FIRETV:
            case ROKU:
            case ALLCONNECT_RECEIVER:
                RemoteMediaController rmc = RemoteMediaController.getInstance();
                // Each request has its own try, so a failing status call does not prevent the
                // position and volume requests.
                try {
                    rmc.getStatus(device, this);
                } catch (CacheException e) {
                    Logger.error("Error " + e.getErrorCode() + ", " + e.getErrorMessage());
                }
                try {
                    // Reports the duration with the position.
                    rmc.getPosition(device, this);
                } catch (CacheException e) {
                    Logger.error("Error " + e.getErrorCode() + ", " + e.getErrorMessage());
                }
                try {
                    rmc.getVolume(device, this);
                } catch (CacheException e) {
                    Logger.error("Error " + e.getErrorCode() + ", " + e.getErrorMessage());
                }
                break;

            case DLNA:
                DlnaController controller2 = DlnaController.getInstance();
                try {
                    controller2.requestTransportInfo(device, this);
                    controller2.requestPositionInfo(device, this);
                    // Transport and position are requested on every poll, while volume and mute
                    // take turns: poll 1 asks for volume, poll 2 for mute, poll 3 for volume
                    // again.
                    if (dlnaAlternate) {
                        controller2.requestVolume(device, this);
                    } else {
                        controller2.requestMute(device, this);
                    }
                    dlnaAlternate = !dlnaAlternate;
                } catch (CacheException e2) {
                    Logger.error("Failed to get UPnP service");
                    Logger.error("Error: " + e2.getErrorCode() + " " + e2.getErrorMessage());
                }
                break;
        }
    }

    /**
     * A null device is ignored, and device types not listed in the switch get no command;
     * exceptions from a controller go up to the caller.
     */
    private void stopDevice(Device2 device) throws CacheException {
        Logger.debug("stop() for single");
        if (device != null) {
            switch (device.getDeviceType()) {
                case CHROMECAST:
                    ChromecastController cc = ChromecastController.getInstance();

                    if (cc != null) {
                        // Images are unloaded from the Chromecast instead of stopped; other media,
                        // and a null mediaInfo, go through stop.
                        if (mediaInfo != null && mediaInfo.getMediaType() == MediaType2.IMAGE) {
                            cc.unloadMedia(this, device);
                        } else {
                            cc.stop(this, device);
                        }
                    }

                    break;
                case AIRPLAY:
                    AirPlayController air = AirPlayController.getInstance();
                    air.stop(this, device);
                    break;
                case FIRETV:
                case ROKU:
                case ALLCONNECT_RECEIVER:
                    RemoteMediaController rmc = RemoteMediaController.getInstance();
                    rmc.stop(this, device);
                    break;

                case DLNA:
                    DlnaController.getInstance().stop(device, this, true);
                    break;
            }
        }
    }

    /**
     * Called by StatusUpdater just before refreshStreamStatus2 runs on devices.get(0); devices
     * that are not AirPlay get nothing here.
     */
    private void airplayKeepAlive2() {
        Logger.verbose("airplayKeepAlive()");

        // Start with 1 so as no to give a second keep alive to primary device
        for (int i = 1; i < devices.size(); i++) {
            Device2 device = devices.get(i);

            switch (device.getDeviceType()) {
                case AIRPLAY:
                    AirPlayController.getInstance().keepAlive(device, this, false);
                    break;
            }
        }
    }

    /**
     * Being synchronized and static, the method locks on the class, so constructions running at
     * the same time still get distinct ids.
     */
    private synchronized static int nextInstanceId() {
        instanceCounter++;
        return instanceCounter;
    }

    /**
     * Always restarts from position 0; play() uses it from the STOPPED and ERROR states, and
     * changeMedia uses it after a media swap.
     */
    private void reloadMedia() {
        loadMedia(0);
    }

    /**
     * Builds image media with a fixed URL, size and title; it is used only by
     * replaceWithTestMedia.
     */
    private static final MediaInfo createTestImage() {
        String url = "http://www.sample-media.example/testfiles/testImage.jpg";
        return new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE,
                MediaSource.DROPBOX, url, "image/jpeg")
                .setSize(221327)
                .setTitle2("Sample Streaming Kit").build();
    }

    /**
     * Builds audio media with a fixed URL and title, used only by replaceWithTestMedia.
     */
    private static final MediaInfo createTestAudio() {
        String url = "http://sample-media.example/testfiles/testAudio.mp3";
        return new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO,
                MediaSource.DROPBOX, url, "audio/mp3")
                .setTitle2("Sample Streaming Kit").build();
    }

    /**
     * Builds video media with a fixed URL and title, used only by replaceWithTestMedia.
     */
    private static final MediaInfo createTestVideo() {
        String url = "http://www.sample-media.example/testfiles/testVideo-galaxys4.mp4";
        return new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO,
                MediaSource.DROPBOX, url, "video/mp4")
                .setTitle2("Sample Streaming Kit").build();
    }

    /**
     * Plain setter used by the test-media swap and by the Dropbox fetch callback.
     */
    private void setMediaInfo(MediaInfo media) {
        mediaInfo = media;
    }

    /**
     * Returns built-in test media of the same media type as the given media info.
     *
     * @param mediaInfo media info whose type selects the test media
     * @return the test media info, or null if mediaInfo is null
     */
    private static MediaInfo replaceWithTestMedia(MediaInfo mediaInfo) {
        MediaInfo mediaInfo2;
        if (mediaInfo != null) {
            switch (mediaInfo.getMediaType()) {
                case IMAGE:
                    mediaInfo2 = createTestImage();
                    break;

                case AUDIO:
                    mediaInfo2 = createTestAudio();
                    break;

                case VIDEO:
                    mediaInfo2 = createTestVideo();
                    break;

                // Any media type other than image, audio or video falls back to the test image.
                default:
                    mediaInfo2 = createTestImage();
                    break;
            }
        } else {
            mediaInfo2 = null;
        }

        return mediaInfo2;
    }

    /**
     * Runs three steps in order: every device must support the media type, test titles swap in
     * built-in media, and then Dropbox media without a URL is resolved or the media is sent to
     * each device. The position is passed unchanged to every device.
     */
    private void loadMedia(final long position) {
        Logger.debug("loadMedia");

        // If any device lacks the media type, the whole load stops with FORMAT_NOT_SUPPORTED
        // through onPlaybackError, so no device in the group gets a load.
        for (Device2 device : getDevices()) {
            if (!device.getMediaTypes().contains(mediaInfo.getMediaType())) {
                onPlaybackError(this, PlaybackError.FORMAT_NOT_SUPPORTED);
                return;
            }
        }

        // Step 1: Only for testing.
        if (mediaInfo != null) {
            if (mediaInfo.getTitle() != null) {
                // A title that contains this marker substring replaces the media with the built-in
                // test item of the same type.
                if (mediaInfo.getTitle().contains("SelrirexHasAllConnectSDK")) {
                    setMediaInfo(replaceWithTestMedia(mediaInfo));
                }
            }
        }

        // Step 2: Check if the media info needs to be resolved (e.g. dropbox).
        if (mediaInfo.getSourceType() != null &&
            (mediaInfo.getUrl() == null || mediaInfo.getUrl().isEmpty()) &&
            mediaInfo.getSourceType().equals(MediaSource.DROPBOX)) {

            // The callback stores the resolved media and calls loadMedia again with the same
            // position; with a URL present the second pass reaches the per-device load, and if the
            // URL is still empty another fetch is started.
            final MediaCallback listener = new MediaCallback() {
                @Override
                public void onMediaLoaded(MediaInfo mediaInfo) {
                    setMediaInfo(mediaInfo);
                    loadMedia(position);
                }

                @Override
                public void onMediaStatus(int status) {
                }
            };
            MediaRepository.getInstance().fetchMedia(listener, mediaInfo);
        } else {
            // Step 3: Call the different device types with the resolved media info.
            for (Device2 device : devices) {
                // AirPlay and DLNA get the media object directly, while the Chromecast and
                // remote-media controllers get only this controller, the device and the position.
                switch (device.getDeviceType()) {
                    case AIRPLAY:
                        AirPlayController.getInstance().loadMedia(getMediaInfo(), device, position, this);
                        break;
                    case CHROMECAST:
                        ChromecastController cc = ChromecastController.getInstance();
                        if (cc != null) {
                            cc.loadMedia(this, device, position);
                        }
                        break;
                    case FIRETV:
                    case ROKU:
                    case ALLCONNECT_RECEIVER:
                        RemoteMediaController rmc = RemoteMediaController.getInstance();
                        rmc.load(this, device, position);
                        break;
                    case DLNA:
                        DlnaController controller = DlnaController.getInstance();
                        controller.loadMedia(getMediaInfo(), device, this, position);
                        break;
                }
            }
        }
    }

    /**
     * Cancels any existing updater first, so each controller runs only one poll chain; the first
     * poll is posted with a short delay, and later polls use intervalMs.
     */
    private void startStatusUpdater2() {
        Logger.debug("startStatusUpdater()");

        stopStatusUpdater();

        Logger.debug("starting status updater");
        statusUpdater = new StatusUpdater();
        // Do first check immediately after 200ms
        handler.postDelayed(statusUpdater, 200);
    }

    /**
     * Both steps are needed: removeCallbacks drops a post that is still pending, and cancel stops
     * a run() that is already executing from reposting itself.
     */
    private void stopStatusUpdater() {
        if (statusUpdater != null) {
            statusUpdater.cancel();
            handler.removeCallbacks(statusUpdater);
            statusUpdater = null;
        }
    }

    /**
     * Builds a snapshot from the volatile fields, or returns null when there is no mediaInfo, so
     * listeners can receive a null status. The duration is the reported mDuration when it is
     * non-zero, otherwise the audio or video metadata duration, otherwise 0. Example: with
     * mDuration 0 and video metadata of 120000, the status carries 120000.
     */
    private PlaybackStatus createPlaybackStatus() {
        PlaybackStatus playbackStatus = null;

        if (mediaInfo != null) {
            long duration = mDuration;
            if (duration == 0) {
                if (mediaInfo.getMediaType() == MediaType2.AUDIO) {
                    duration = mediaInfo.getAudioMedia().getDuration();
                } else if (mediaInfo.getMediaType() == MediaType2.VIDEO) {
                    duration = mediaInfo.getVideoMedia().getDuration();
                }
            }

            playbackStatus = new PlaybackStatus(
                    mediaInfo.getId(), position, duration, mVolume, playbackState, muted);
        }

        return playbackStatus;
    }

    /**
     * Returns the live list, so callers see later removals.
     */
    @Override
    public List<Device2> getDevices() {
        return devices;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Logs the list before and after removing the device. Only AirPlay and DLNA devices are told
     * to stop, and a stop failure is logged without stopping the removal. When the last device is
     * gone, the controller unregisters itself from ControllerRegistry.
     */
    protected void removeDevice2(Device2 device) {
        Logger.verbose("removeDevice() for " + device.getDeviceName());
        String str = "Device list size = " + devices.size();
        for (Device2 dev : devices) {
            str = str + "\nDevice: " + dev.getDeviceName();
        }
        Logger.verbose(str);

        devices.remove(device);

        Logger.verbose("Removing device");
        str = "Device list size = " + devices.size();
        for (Device2 dev : devices) {
            str = str + "\nDevice: " + dev.getDeviceName();
        }
        Logger.verbose(str);

        if (device.getDeviceType() == DeviceType.AIRPLAY || device.getDeviceType() == DeviceType.DLNA) {
            try {
                stopDevice(device);
            } catch (CacheException e) {
                Logger.error("Problem occured when trying to stop playback on device that is being removed", e);
            }
        }

        if (device.getDeviceType() == DeviceType.AIRPLAY) {

        }

        if (devices.isEmpty()) {
            ControllerRegistry.getInstance().removeController(this);
        }
    }

    /**
     * AirPlay devices are stopped before the swap, while other types receive the new load
     * directly; a CacheException while stopping leaves the old media in place. The reload starts
     * at position 0.
     */
    void changeMedia(MediaInfo mediaInfo) throws CacheException {
        Logger.debug("changeMedia()");
        for (Device2 device : getDevices()) {
            if (device.getDeviceType() == DeviceType.AIRPLAY) {
                stopDevice(device);
            }
        }

        this.mediaInfo = mediaInfo;
        reloadMedia();
    }

    /**
     * Passes the given controller, not necessarily this one, to each non-null listener.
     */
    @Override
    public void onControllerDestroyed(StreamControl controller) {
        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                if (listener != null)
                    listener.onControllerDestroyed(controller);
            }
        }
    }

    /**
     * Passes the device's status through unchanged, unlike onProgress, which builds its own from
     * this controller's fields.
     */
    @Override
    public synchronized void onStatusUpdate(StreamControl controller, PlaybackStatus status) {
        Logger.debug("onStatusUpdate");
        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                if (listener != null) {
                    listener.onStatusUpdate(controller, status);
                }
            }
        }
    }

    /**
     * Errors are matched by error code. A load error also stops polling, a volume-read error is
     * swallowed, and every other error is passed to the listeners.
     */
    @Override
    public synchronized void onPlaybackError(StreamControl controller, PlaybackError error) {
        Logger.debug("onPlaybackError");
        if (error.getErrorCode() == PlaybackError.LOAD_MEDIA_ERROR.getErrorCode()) {
            stopStatusUpdater();
        }

        if (error.getErrorCode() != PlaybackError.GET_VOLUME_ERROR.getErrorCode()) {
            synchronized (mListeners) {
                for (DeviceEventListener listener : mListeners) {
                    if (listener != null)
                        listener.onPlaybackError(controller, error);
                }
            }
        }
    }

    /**
     * Only stored; the value shows up in the next status that createPlaybackStatus builds.
     */
    @Override
    public void setMuted(boolean muted) {
        Logger.debug("received muted from device: " + muted);
        this.muted = muted;
    }

    protected void setValid(boolean value) {
        valid = value;
    }

    /**
     * Each position report pushes a full status to the listeners right away, with this controller
     * as the source.
     */
    @Override
    public void onProgress(long pos) {
        Logger.debug("Received progress from device: " + pos);
        position = pos;

        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                if (listener != null) {
                    listener.onStatusUpdate(this, createPlaybackStatus());
                }
            }
        }
    }

    /**
     * Stored without notifying anyone; the value takes effect in the next status built by
     * onProgress or by a state callback.
     */
    @Override
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Polling starts only for non-image media. The state is set to PLAYING under the listener lock
     * before the listeners are notified, so each one sees PLAYING in its status.
     */
    @Override
    public synchronized void onPlaybackStarted(StreamControl controller, PlaybackStatus status) {
        Logger.debug("onPlaybackStarted");
        if (mediaInfo.getMediaType() != MediaType2.IMAGE) {
            startStatusUpdater2();
        }

        synchronized (mListeners) {
            playbackState = PlaybackState.PLAYING;
            for (DeviceEventListener listener : mListeners) {
                if (listener != null)
                    listener.onPlaybackStarted(this, createPlaybackStatus());
            }
        }
    }

    /**
     * A null listener throws, and a listener that is already registered, compared with equals, is
     * silently ignored, so it is notified once per event.
     */
    void addPlaybackListener(DeviceEventListener listener) {
        Logger.debug("adding playback listener");
        if (listener == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        }

        synchronized (mListeners) {
            for (DeviceEventListener l : mListeners) {
                if (listener.equals(l)) {
                    return;
                }
            }

            mListeners.add(listener);
        }
    }

    /**
     * Stops polling, so no status polls happen until play() or onPlaybackStarted starts them
     * again; the reporting controller is passed on as the source.
     */
    @Override
    public synchronized void onPlaybackPaused(StreamControl controller, PlaybackStatus status) {
        Logger.debug("onPlaybackPaused");
        stopStatusUpdater();
        playbackState = PlaybackState.PAUSED;
        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                if (listener != null)
                    listener.onPlaybackPaused(controller, createPlaybackStatus());

            }
        }
    }

    /**
     * Acts only when the state changes, so PAUSED followed by PAUSED gives one onPlaybackPaused.
     * BUFFERING is reported to listeners as paused. PLAYING, PAUSED and BUFFERING clear
     * playbackFinished, while STOPPED and ERROR leave it as it is. Unlike the onPlayback*
     * callbacks, this method neither starts nor stops polling.
     */
    @Override
    public void onStateReceived(PlaybackState status) {
        Logger.debug("Received status from device " + status);

        if (!status.equals(playbackState)) {
            playbackState = status;
            switch (status) {
                case PLAYING:
                    playbackFinished = false;
                    synchronized (mListeners) {
                        for (DeviceEventListener listener : mListeners) {
                            if (listener != null) {
                                listener.onPlaybackStarted(this, createPlaybackStatus());
                            }
                        }
                    }
                    break;
                case PAUSED:
                    playbackFinished = false;
                    synchronized (mListeners) {
                        for (DeviceEventListener listener : mListeners) {
                            if (listener != null) {
                                listener.onPlaybackPaused(this, createPlaybackStatus());
                            }
                        }
                    }
                    break;
                case BUFFERING:
                    playbackFinished = false;
                    synchronized (mListeners) {
                        for (DeviceEventListener listener : mListeners) {
                            if (listener != null) {
                                listener.onPlaybackPaused(this, createPlaybackStatus());
                            }
                        }
                    }
                    break;
                case STOPPED:
                    synchronized (mListeners) {
                        for (DeviceEventListener listener : mListeners) {
                            if (listener != null) {
                                listener.onPlaybackStopped(this, createPlaybackStatus());
                            }
                        }
                    }
                    break;
                case ERROR:
                    synchronized (mListeners) {
                        for (DeviceEventListener listener : mListeners) {
                            if (listener != null) {
                                listener.onPlaybackError(this, (PlaybackError) null);
                            }
                        }
                    }
            }
        }

    }

    /**
     * Stops polling and sets STOPPED before notifying, so each listener's status already shows the
     * stopped state.
     */
    @Override
    public synchronized void onPlaybackStopped(StreamControl controller, PlaybackStatus status) {
        Logger.debug("onPlaybackStopped");
        stopStatusUpdater();
        playbackState = PlaybackState.STOPPED;
        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                if (listener != null)
                    listener.onPlaybackStopped(controller, createPlaybackStatus());
            }
        }
    }

    /**
     * Marks the controller invalid and stops polling before sending any commands. A CacheException
     * from stop is logged, and the listeners are still told that the controller is destroyed.
     */
    void destroy() {
        Logger.debug("in destroy");
        valid = false;
        stopStatusUpdater();
        try {
            stop();
        } catch (CacheException e) {
            Logger.error("Error " + e.getErrorCode() + ", " + e.getErrorMessage());
        }

        onControllerDestroyed(this);
    }

    /**
     * Unlike onPlaybackStopped, this passes this controller, not the reporting one, as the source.
     */
    @Override
    public synchronized void onPlaybackFinished(StreamControl controller, PlaybackStatus status) {
        Logger.debug("onPlaybackFinished");
        stopStatusUpdater();
        playbackState = PlaybackState.STOPPED;
        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                if (listener != null)
                    listener.onPlaybackFinished(this, createPlaybackStatus());
            }
        }
    }

    /**
     * Only stored; mVolume is read into the next status that is built.
     */
    @Override
    public void onVolumeChanged(int volume) {
        mVolume = volume;
    }

    /**
     * Returns the id assigned at construction, unique among instances.
     */
    protected int getID() {
        return instanceId;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    /**
     * AirPlay devices are toggled rather than paused, so the same AirPlay call serves both pause
     * and resume. A CacheException from one device ends the loop for the devices after it.
     */
    protected void pause() throws CacheException {
        Logger.debug("pause()");
        Logger.verbose("Pause in stream controller implementation");
        for (Device2 device : devices) {
            switch (device.getDeviceType()) {
                case AIRPLAY:
                    Logger.verbose("Pause Airplay in stream controller implementation");
                    AirPlayController.getInstance().togglePlayback(this, device);
                    break;

                case CHROMECAST:
                    ChromecastController cc = ChromecastController.getInstance();
                    if (cc != null) {
                        cc.pause(this, device);
                    }
                    break;

                case FIRETV:
                case ALLCONNECT_RECEIVER:
                case ROKU:
                    RemoteMediaController rmc = RemoteMediaController.getInstance();
                    rmc.pause(this, device);
                    break;

                case DLNA:
                    DlnaController.getInstance().pause(device, this);
                    break;
            }
        }
    }

    /**
     * In PLAYING, PAUSED or BUFFERING, each device gets a play command and polling restarts.
     * STOPPED falls through to ERROR, and both reload the media from 0. Example: PAUSED leads to
     * play on each device and then a poll after 200ms, while STOPPED leads to reloadMedia and then
     * loadMedia(0).
     */
    protected void play() throws CacheException {
        Logger.debug("play()");
        switch (playbackState) {
            case PLAYING:
            case PAUSED:
            case BUFFERING:
                for (Device2 device : devices) {
                    switch (device.getDeviceType()) {
                        case AIRPLAY:
                            AirPlayController.getInstance().togglePlayback(this, device);
                            break;

                        case CHROMECAST:
                            ChromecastController cc = ChromecastController.getInstance();
                            if (cc != null) {
                                cc.play(this, device);
                            }
                            break;

                        case FIRETV:
                        case ROKU:
                        case ALLCONNECT_RECEIVER:
                            RemoteMediaController rmc = RemoteMediaController.getInstance();
                            rmc.play(this, device);
                            break;

                        case DLNA:
                            DlnaController.getInstance().play(device, this);
                            break;
                    }
                }

                startStatusUpdater2();
                break;
            case STOPPED:
                // The media will be resumed if it's paused. The stopped state
                // media should be restarted from beginning.
            case ERROR:
                reloadMedia();
                break;
            default:
                break;
        }
    }

    /**
     * Takes a position in milliseconds. AirPlay gets whole seconds through an int cast and integer
     * division, so 90500 becomes 90, while the other types get the raw value.
     */
    protected void seek(long position) throws CacheException {
        Logger.debug("seek()");
        for (Device2 device : devices) {
            switch (device.getDeviceType()) {
                case AIRPLAY:
                    Logger.verbose("Airplay seek " + position);
                    AirPlayController.getInstance().seek((StreamControl) this, device, ((int) position) / 1000);
                    break;

                case CHROMECAST:
                    ChromecastController cc = ChromecastController.getInstance();
                    if (cc != null) {
                        cc.seek(this, device, position);
                    }
                    break;

                case FIRETV:
                case ALLCONNECT_RECEIVER:
                case ROKU:
                    RemoteMediaController rmc = RemoteMediaController.getInstance();
                    rmc.seek(this, device, position);
                    break;

                case DLNA:
                    DlnaController.getInstance().seek(device, position, this);
                    break;
            }
        }
    }

    /**
     * Each device is cast to RemoteDevice and its stored volume is updated before the command is
     * sent. mVolume is not changed here; it follows when a device reports back through
     * onVolumeChanged.
     */
    protected void setVolume(int volume) throws CacheException {
        Logger.debug("setVolume() to " + volume);
        for (Device2 device : devices) {
            ((RemoteDevice) device).setVolume(volume);

            switch (device.getDeviceType()) {
                case AIRPLAY:
                    AirPlayController.getInstance().setVolume(this, device, volume);
                    break;

                case CHROMECAST:
                    ChromecastController cc = ChromecastController.getInstance();
                    if (cc != null) {
                        cc.setVolume(this, device, volume);
                    }
                    break;

                case FIRETV:
                case ALLCONNECT_RECEIVER:
                case ROKU:
                    RemoteMediaController rmc = RemoteMediaController.getInstance();
                    rmc.setVolume(this, device, volume);
                    break;

                case DLNA:
                    DlnaController.getInstance().setVolume(device, volume, this);
                    break;
            }
        }
    }

    /**
     * Sends stop to each device in list order and then cancels polling.
     */
    protected void stop() throws CacheException {
        Logger.debug("stop() for all");

        for (Device2 device : devices) {
            stopDevice(device);
        }

        stopStatusUpdater();
    }

    /**
     * Each run does one poll, sending keep-alives to the secondary AirPlay devices and then
     * refreshing devices.get(0), and reposts itself every intervalMs until it is cancelled.
     */
    class StatusUpdater implements Runnable {

        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // With an empty device list the poll is skipped, but the updater still reposts unless
            // it is cancelled.
            if (!devices.isEmpty()) {
                Device2 rd = devices.get(0);
                airplayKeepAlive2();
                refreshStreamStatus2(rd);
            }
            if (!cancelled) {
                // Posts the updater held in the field at that moment; because cancellation is
                // checked first, an updater that stopStatusUpdater has cancelled does not repost.
                handler.postDelayed(MultiDeviceStreamController.this.statusUpdater, intervalMs);
            }
        }

    }
}
