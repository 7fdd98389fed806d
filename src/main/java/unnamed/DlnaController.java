/*
 * Turns playback requests into UPnP actions. Each public method looks up the AVTransport or
 * RenderingControl service of a DLNA device, builds an action for InstanceID 0, and queues it on
 * one shared worker thread. A success callback then reports to the PlaybackController, while a
 * UPnP failure reports the error kind the caller chose. loadMedia chains SetAVTransportURI, Play
 * and an optional Seek by queuing each step from the previous step's success. The static PLAYING
 * set, shared by loadMedia, stop and requestTransportInfo, lets a later status poll tell a
 * finished track from an ordinary stop.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives DLNA renderers through their AVTransport and RenderingControl services. Actions run off
 * the calling thread; results and failures go to the stream's PlaybackController.
 */
public class DlnaController {

    /**
     * One thread serves every device and controller, so a slow or hanging action delays all
     * actions queued behind it.
     */
    private static final ExecutorService ACTIONS = Executors.newSingleThreadExecutor();
    private static DlnaController instance;
    /** Streams whose renderer last answered PLAYING; read and written on the ACTIONS thread only. */
    private static final Set<PlaybackController> PLAYING = Collections.newSetFromMap(new WeakHashMap<PlaybackController, Boolean>());

    private DlnaController() {
    }

    /**
     * All state here is static, so the single instance only gives callers a common handle.
     */
    public static synchronized DlnaController getInstance() {
        if (instance == null) {
            instance = new DlnaController();
        }
        return instance;
    }

    private interface Result {
        void onSuccess(ActionInvocation invocation);
    }

    /**
     * Throws rather than returning null. As a result, every public action method fails at once
     * with NOT_INITIALIZED_FOR_DEVICE_TYPE, before anything is queued, when the device is not a
     * remote DLNA device or lacks the service.
     */
    private static RemoteService findService(Device2 device, String type) throws CacheException {
        if (!(device instanceof RemoteDevice) || !(((RemoteDevice) device).getDevice() instanceof DlnaDevice)) {
            throw new CacheException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE, "Not a DLNA renderer: " + device);
        }
        Connectable<?, ?, ?> upnpDevice = ((DlnaDevice) ((RemoteDevice) device).getDevice()).getUpnpDevice();
        RemoteService service = upnpDevice.findServiceByType(new ServiceType(type));
        if (service == null) {
            throw new CacheException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE, type + " not offered by " + device.getDeviceName());
        }
        return service;
    }

    private static ActionInvocation action(Device2 device, String serviceType, String name) throws CacheException {
        // Every action built here targets InstanceID 0, the renderer's default instance.
        return new ActionInvocation(findService(device, serviceType), name).setInput("InstanceID", "0");
    }

    /**
     * Actions run one at a time in the order they were asked for, so a status answer never
     * overtakes a later command.
     */
    private static void run(final ActionInvocation invocation, final PlaybackController controller, final PlaybackError error,
                            final Result result) throws CacheException {
        // The control point is looked up before queuing; only execute and the result callback run
        // on the worker thread.
        final ControlPoint controlPoint = UpnpEnvironment.getUpnpService().getControlPoint();
        ACTIONS.execute(new Runnable() {
            @Override
            public void run() {
                // A UPnP failure is logged and turned into the caller's chosen PlaybackError. The
                // success callback is then skipped, so a chained step such as Play after
                // SetAVTransportURI never runs.
                try {
                    controlPoint.execute(invocation);
                } catch (UpnpError e) {
                    Logger.error("DLNA %s failed: %s", invocation.getActionName(), e.getDescription());
                    controller.onPlaybackError(controller, error);
                    return;
                }
                // A null result, as seek passes, means success reports nothing.
                if (result != null) {
                    result.onSuccess(invocation);
                }
            }
        });
    }

    static String formatTime(long millis) {
        // Negative input is clamped to zero and milliseconds are truncated, so 3,723,500 ms gives
        // 3723 s, formatted as 1:02:03, and -5 gives 0:00:00. Hours are not wrapped, so 90,000,000
        // ms gives 25:00:00.
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    static long parseTime(String time) {
        // Anything other than H:MM:SS with an optional fraction reads as 0, including null and a
        // renderer's NOT_IMPLEMENTED.
        if (time == null || !time.matches("\\d+:\\d{2}:\\d{2}(\\.\\d+)?")) {
            return 0;
        }
        // Splitting on colon and dot yields the fraction as a fourth part, which is dropped:
        // 0:03:25.120 gives (0 + 180 + 25) × 1000 = 205,000 ms.
        String[] parts = time.split("[:.]");
        return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time. Null becomes an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * DIDL-Lite metadata of one item, so the renderer knows title and kind.
     */
    static String didl(MediaInfo mediaInfo, String url) {
        String upnpClass;
        String duration = "";
        // Audio and video get a duration attribute only when a duration above zero is known. Every
        // other media type, image included, is described as a photo.
        switch (mediaInfo.getMediaType()) {
            case AUDIO:
                upnpClass = "object.item.audioItem.musicTrack";
                if (mediaInfo.getAudioMedia() != null && mediaInfo.getAudioMedia().getDuration() > 0) {
                    duration = " duration=\"" + formatTime(mediaInfo.getAudioMedia().getDuration()) + "\"";
                }
                break;
            case VIDEO:
                upnpClass = "object.item.videoItem";
                if (mediaInfo.getVideoMedia() != null && mediaInfo.getVideoMedia().getDuration() > 0) {
                    duration = " duration=\"" + formatTime(mediaInfo.getVideoMedia().getDuration()) + "\"";
                }
                break;
            default:
                upnpClass = "object.item.imageItem.photo";
                break;
        }
        // The res element carries the MIME type in the third protocolInfo field and the URL as its
        // text. Title, MIME type and URL are escaped because they sit in element text or a
        // double-quoted attribute.
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + mediaInfo.getId() + "\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + escape(mediaInfo.getTitle()) + "</dc:title><upnp:class>" + upnpClass + "</upnp:class>"
                + "<res protocolInfo=\"http-get:*:" + escape(mediaInfo.getMimeType()) + ":*\"" + duration + ">" + escape(url) + "</res></item></DIDL-Lite>";
    }

    /**
     * Sets the media on the renderer, plays it and moves to the position; local files go out
     * through the MediaServer.
     */
    public void loadMedia(MediaInfo mediaInfo, final Device2 device, final PlaybackController controller, final long position) {
        try {
            String url = mediaInfo.getUrl();
            // The renderer cannot reach local files directly. The MediaServer is told the
            // renderer's host, taken from its AVTransport control URL, and the URL sent becomes
            // one served by that MediaServer.
            if (mediaInfo.getSourceType() == MediaSource.LOCAL) {
                RemoteService transport = findService(device, "AVTransport");
                MediaServer.getInstance().setClientAddress(transport.getControlUrl().getHost());
                url = MediaServer.getInstance().getMediaUrl(mediaInfo);
            }
            ActionInvocation setUri = action(device, "AVTransport", "SetAVTransportURI")
                    .setInput("CurrentURI", url)
                    .setInput("CurrentURIMetaData", didl(mediaInfo, url));
            // Each step is queued from the previous step's success on the worker thread. Play
            // therefore lands at the end of the queue, behind anything queued meanwhile, and never
            // runs if SetAVTransportURI failed.
            run(setUri, controller, PlaybackError.LOAD_MEDIA_ERROR, new Result() {
                @Override
                public void onSuccess(ActionInvocation invocation) {
                    PLAYING.remove(controller);
                    try {
                        run(action(device, "AVTransport", "Play").setInput("Speed", "1"), controller, PlaybackError.PLAY_ERROR, new Result() {
                            @Override
                            public void onSuccess(ActionInvocation invocation) {
                                // A position of 0 or less starts from the beginning without a
                                // Seek.
                                if (position > 0) {
                                    try {
                                        seek(device, position, controller);
                                    } catch (CacheException e) {
                                        controller.onPlaybackError(controller, PlaybackError.SEEK_ERROR);
                                    }
                                }
                                // onPlaybackStarted fires once Play succeeds, while the Seek is
                                // only queued. A Seek failure therefore arrives afterwards as
                                // SEEK_ERROR.
                                controller.onPlaybackStarted(controller, null);
                            }
                        });
                    } catch (CacheException e) {
                        controller.onPlaybackError(controller, PlaybackError.PLAY_ERROR);
                    }
                }
            });
        } catch (CacheException e) {
            // A failed service lookup, whether for the local-file host or for the load itself,
            // ends here with LOAD_MEDIA_ERROR before anything is queued.
            Logger.error("DLNA load failed: %s", e.getErrorMessage());
            controller.onPlaybackError(controller, PlaybackError.LOAD_MEDIA_ERROR);
        }
    }

    /**
     * Like the other public actions, this throws CacheException at once when the device lacks the
     * service. UPnP failures arrive later through onPlaybackError.
     */
    public void play(Device2 device, final PlaybackController controller) throws CacheException {
        run(action(device, "AVTransport", "Play").setInput("Speed", "1"), controller, PlaybackError.PLAY_ERROR, new Result() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                controller.onPlaybackStarted(controller, null);
            }
        });
    }

    public void pause(Device2 device, final PlaybackController controller) throws CacheException {
        run(action(device, "AVTransport", "Pause"), controller, PlaybackError.PAUSE_ERROR, new Result() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                controller.onPlaybackPaused(controller, null);
            }
        });
    }

    /**
     * With notify false the renderer is still stopped and the playing mark cleared, but the
     * controller hears nothing on success.
     */
    public void stop(Device2 device, final PlaybackController controller, final boolean notify) throws CacheException {
        run(action(device, "AVTransport", "Stop"), controller, PlaybackError.STOP_ERROR, new Result() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                PLAYING.remove(controller);
                if (notify) {
                    controller.onPlaybackStopped(controller, null);
                }
            }
        });
    }

    public void seek(Device2 device, long position, PlaybackController controller) throws CacheException {
        // REL_TIME seeks within the current track to a target in formatTime's H:MM:SS form.
        // Success is silent, and failure arrives as SEEK_ERROR.
        run(action(device, "AVTransport", "Seek").setInput("Unit", "REL_TIME").setInput("Target", formatTime(position)),
                controller, PlaybackError.SEEK_ERROR, null);
    }

    public void setVolume(Device2 device, final int volume, final PlaybackController controller) throws CacheException {
        run(action(device, "RenderingControl", "SetVolume").setInput("Channel", "Master").setInput("DesiredVolume", volume),
                controller, PlaybackError.SET_VOLUME_ERROR, new Result() {
                    @Override
                    public void onSuccess(ActionInvocation invocation) {
                        // Reports the requested volume, not a value read back from the renderer.
                        controller.onVolumeChanged(volume);
                    }
                });
    }

    public void requestTransportInfo(Device2 device, final PlaybackController controller) throws CacheException {
        run(action(device, "AVTransport", "GetTransportInfo"), controller, PlaybackError.GET_STATUS_ERROR, new Result() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                String state = invocation.getOutput("CurrentTransportState");
                // STOPPED right after PLAYING is the renderer's own stop at the end of the track: a new load and
                // the app's own Stop clear the mark first.
                boolean ended = PLAYING.remove(controller) && "STOPPED".equals(state);
                // Every answer removes the mark before this check and only PLAYING puts it back.
                // So PLAYING, then PAUSED_PLAYBACK, then STOPPED is an ordinary stop, not an end.
                // NO_MEDIA_PRESENT, a null state and any other value fall through to STOPPED.
                if ("PLAYING".equals(state)) {
                    PLAYING.add(controller);
                    controller.onStateReceived(PlaybackState.PLAYING);
                } else if (ended) {
                    controller.onPlaybackFinished(controller, null);
                } else if ("PAUSED_PLAYBACK".equals(state)) {
                    controller.onStateReceived(PlaybackState.PAUSED);
                } else if ("TRANSITIONING".equals(state)) {
                    controller.onStateReceived(PlaybackState.BUFFERING);
                } else {
                    controller.onStateReceived(PlaybackState.STOPPED);
                }
            }
        });
    }

    public void requestPositionInfo(Device2 device, final PlaybackController controller) throws CacheException {
        run(action(device, "AVTransport", "GetPositionInfo"), controller, PlaybackError.GET_POSITION_ERROR, new Result() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                // Duration is set before progress is reported. A missing output, or one in another
                // format, counts as 0.
                controller.setDuration(parseTime(invocation.getOutput("TrackDuration")));
                controller.onProgress(parseTime(invocation.getOutput("RelTime")));
            }
        });
    }

    public void requestVolume(Device2 device, final PlaybackController controller) throws CacheException {
        run(action(device, "RenderingControl", "GetVolume").setInput("Channel", "Master"), controller, PlaybackError.GET_VOLUME_ERROR, new Result() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                try {
                    // A missing or non-numeric CurrentVolume throws here and is reported as
                    // GET_VOLUME_ERROR instead of escaping on the worker thread.
                    controller.onVolumeChanged(Integer.parseInt(invocation.getOutput("CurrentVolume").trim()));
                } catch (RuntimeException e) {
                    controller.onPlaybackError(controller, PlaybackError.GET_VOLUME_ERROR);
                }
            }
        });
    }

    public void requestMute(Device2 device, final PlaybackController controller) throws CacheException {
        run(action(device, "RenderingControl", "GetMute").setInput("Channel", "Master"), controller, PlaybackError.MUTE_ERROR, new Result() {
            @Override
            public void onSuccess(ActionInvocation invocation) {
                String mute = invocation.getOutput("CurrentMute");
                // Muted only for 1 or for true in any case. A value of 0 or false, or a missing
                // output, reads as unmuted.
                controller.setMuted("1".equals(mute) || "true".equalsIgnoreCase(mute));
            }
        });
    }
}
