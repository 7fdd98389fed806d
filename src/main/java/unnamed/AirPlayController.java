/*
 * Sends playback commands to AirPlay receivers and reports the outcomes to the stream's
 * PlaybackController. Every public call wraps its work in a Request and queues it on one executor,
 * so commands for all devices run one at a time in call order. send turns an IOException or
 * RuntimeException into the PlaybackError it was given. Three maps carry state between commands:
 * playing holds the last rate set for each device id, raop holds the RaopSession for audio sent
 * over RAOP, and loaded marks streams whose receiver reported a duration, which requestStatus uses
 * to detect the end of playback.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives AirPlay receivers over their HTTP interface: /play, /photo, /rate, /scrub, /volume and
 * /stop. Requests run one after another off the calling thread; results go to the stream. Audio
 * to a device with a RAOP port goes through a RaopSession instead.
 */
public class AirPlayController {

    private static AirPlayController instance;

    /**
     * A single thread serves all devices, so a slow request holds up the commands for every other
     * receiver.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The rate each device was last told, so a toggle knows which way to go.
     */
    private final Map<String, Boolean> playing = new ConcurrentHashMap<>();
    /**
     * The audio stream of each device that has a RAOP port.
     */
    private final Map<String, RaopSession> raop = new ConcurrentHashMap<>();
    /**
     * Streams whose receiver last answered with its media over HTTP; read and written on the executor only.
     */
    private final Set<PlaybackController> loaded = Collections.newSetFromMap(new WeakHashMap<PlaybackController, Boolean>());

    private AirPlayController() {
    }

    public static synchronized AirPlayController getInstance() {
        if (instance == null) {
            instance = new AirPlayController();
        }
        return instance;
    }

    /**
     * A device that is not a RemoteDevice wrapping an AirPlayDeviceInfo throws here; inside send,
     * that becomes the request's PlaybackError.
     */
    private static AirPlayDeviceInfo info(Device2 device) {
        if (device instanceof RemoteDevice && ((RemoteDevice) device).getDevice() instanceof AirPlayDeviceInfo) {
            return (AirPlayDeviceInfo) ((RemoteDevice) device).getDevice();
        }
        throw new CastRuntimeException(ErrorCode2.NOT_INITIALIZED_FOR_DEVICE_TYPE, "Not an AirPlay device: " + device);
    }

    /**
     * Controllers that are not PlaybackControllers get no callbacks, and every caller checks for
     * this null.
     */
    private static PlaybackController listener(StreamControl controller) {
        return controller instanceof PlaybackController ? (PlaybackController) controller : null;
    }

    /**
     * Sends one request and returns the body of a 2xx answer; a 401 is answered once with the
     * device's password.
     */
    static String request(AirPlayDeviceInfo info, String method, String path, String contentType, byte[] body) throws IOException {
        // Plain HTTP to the receiver's address and AirPlay port; path carries any query string,
        // e.g. "/rate?value=1.000000".
        URL url = new URL("http", info.getInetAddress().getHostAddress(), info.getAirPlayPort(), path);
        HttpURLConnection conn = open(url, method, null, contentType, body);
        int code = conn.getResponseCode();
        // The request is retried only once and only when a password is set; the second answer is
        // used whatever it is, so a second 401 becomes an IOException below.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED && info.getPassword() != null) {
            String challenge = conn.getHeaderField("WWW-Authenticate");
            conn.disconnect();
            conn = open(url, method, AirPlayManager.authorization(challenge, method, path, info.getPassword()), contentType, body);
            code = conn.getResponseCode();
        }
        try {
            // Anything outside 200–299 is rejected; for example, 404 / 100 = 4.
            if (code / 100 != 2) {
                throw new IOException("AirPlay " + path + " answered " + code);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(URL url, String method, String authorization, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        // Connects within 5 s and waits up to 10 s per read, which bounds how long one request can
        // hold the executor.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("User-Agent", "MediaControl/1.0");
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        // Only POST and PUT send a body, always with a fixed length (0 when body is null), so the
        // request is not chunked.
        if ("POST".equals(method) || "PUT".equals(method)) {
            byte[] data = body != null ? body : new byte[0];
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(data.length);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
        }
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * error may be null, as in keepAlive and togglePlayback, so that a failure is only logged;
     * togglePlayback reports its own play or pause error before it rethrows.
     */
    private void send(final Device2 device, final StreamControl controller, final PlaybackError error, final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // info is called on the worker, so a device of the wrong type surfaces as a
                    // logged failure and an error callback, not as an exception to the caller.
                    request.run(info(device));
                } catch (IOException | RuntimeException e) {
                    Logger.error("AirPlay request to %s failed: %s", device.getDeviceName(), e.getMessage());
                    PlaybackController l = listener(controller);
                    if (l != null && error != null) {
                        l.onPlaybackError(l, error);
                    }
                }
            }
        });
    }

    private interface Request {
        void run(AirPlayDeviceInfo info) throws IOException;
    }

    /**
     * Photos are sent as they are; audio and video are fetched by the receiver from their URL
     * (local files through the MediaServer) and start at the position.
     */
    public void loadMedia(final MediaInfo mediaInfo, final Device2 device, final long position, final StreamControl controller) {
        send(device, controller, PlaybackError.LOAD_MEDIA_ERROR, new Request() {
            @Override
            public void run(AirPlayDeviceInfo info) throws IOException {
                PlaybackController l = listener(controller);
                // A new load clears the finish mark so requestStatus cannot take the new media's
                // idle start for the end of the old media; any earlier RAOP stream to the device
                // is also closed, whatever the new media's type.
                loaded.remove(l);
                closeAudio(device);
                // An image is read in full here and uploaded; the receiver is given no URL.
                if (mediaInfo.getMediaType() == MediaType2.IMAGE) {
                    request(info, "PUT", "/photo", "image/jpeg", readImage(mediaInfo));
                } else if (mediaInfo.getMediaType() == MediaType2.AUDIO && info.getRaopPort() != 0) {
                    closeAudio(device);
                    RaopSession session = new RaopSession(info);
                    // The session is stored before start, so a failed start can find and close it
                    // through closeAudio.
                    raop.put(device.getDeviceId(), session);
                    // position / 1000 truncates, e.g. 90500 gives 90; the controller is passed on
                    // only for multi-device streams.
                    if (!session.start(mediaInfo.getUrl(), mediaInfo.getMimeType(), mediaInfo.getAudioMedia().getDuration(),
                            (int) (position / 1000), controller instanceof MultiDeviceStreamController ? (MultiDeviceStreamController) controller : null)) {
                        // A failed start is reported as FORMAT_NOT_SUPPORTED, not as
                        // LOAD_MEDIA_ERROR, and skips both onPlaybackStarted and the playing mark.
                        closeAudio(device);
                        if (l != null) {
                            l.onPlaybackError(l, PlaybackError.FORMAT_NOT_SUPPORTED);
                        }
                        return;
                    }
                    playing.put(device.getDeviceId(), true);
                } else {
                    String url = mediaInfo.getUrl();
                    // Local files are served through the MediaServer, which is first told the
                    // receiver's address; a CacheException is rethrown as an IOException so that
                    // send reports LOAD_MEDIA_ERROR.
                    if (mediaInfo.getSourceType() == MediaSource.LOCAL) {
                        MediaServer.getInstance().setRemoteHost(info.getInetAddress().getHostAddress());
                        try {
                            url = MediaServer.getInstance().getMediaUrl(mediaInfo);
                        } catch (CacheException e) {
                            throw new IOException(e.getMessage());
                        }
                    }
                    double duration = mediaInfo.getMediaType() == MediaType2.AUDIO
                            ? mediaInfo.getAudioMedia().getDuration() : mediaInfo.getVideoMedia().getDuration();
                    // Start-Position is a fraction of the duration: a position of 30000 with a
                    // duration of 120000 gives 0.250000, and a duration of 0 or less starts at 0.
                    double start = duration > 0 ? position / duration : 0;
                    // Locale.US keeps the decimal separator a dot whatever the device's locale.
                    String body = "Content-Location: " + url + "\nStart-Position: " + String.format(Locale.US, "%.6f", start) + "\n";
                    request(info, "POST", "/play", "text/parameters", body.getBytes("UTF-8"));
                    playing.put(device.getDeviceId(), true);
                }
                if (l != null) {
                    l.onPlaybackStarted(l, null);
                }
            }
        });
    }

    /**
     * The session is taken out of the map before it is closed, so calling closeAudio again does
     * not close it twice.
     */
    private void closeAudio(Device2 device) {
        RaopSession session = raop.remove(device.getDeviceId());
        if (session != null) {
            session.close();
        }
    }

    private static byte[] readImage(MediaInfo mediaInfo) throws IOException {
        String url = mediaInfo.getUrl();
        InputStream in;
        if (mediaInfo.getSourceType() == MediaSource.LOCAL) {
            in = new FileInputStream(new File(url.startsWith("file://") ? url.substring(7) : url));
        } else {
            in = new URL(url).openStream();
        }
        return readAll(in);
    }

    /**
     * The first device of a stream is kept awake by its status requests; the others by a scrub
     * request.
     */
    public void keepAlive(Device2 device, StreamControl controller, final boolean primary) {
        if (primary) {
            return;
        }
        // No PlaybackError is given, so a failed scrub is only logged.
        send(device, controller, null, new Request() {
            @Override
            public void run(AirPlayDeviceInfo info) throws IOException {
                request(info, "GET", "/scrub", null, null);
            }
        });
    }

    public void requestStatus(final Device2 device, final StreamControl controller) {
        send(device, controller, PlaybackError.GET_STATUS_ERROR, new Request() {
            @Override
            public void run(AirPlayDeviceInfo info) throws IOException {
                RaopSession session = raop.get(device.getDeviceId());
                // A RAOP device is not asked: the empty answer parses to no fields, and the
                // numbers come from the session instead.
                String answer = session != null ? "" : request(info, "GET", "/scrub", null, null);
                PlaybackController l = listener(controller);
                if (l == null) {
                    return;
                }
                double duration = 0;
                double position = 0;
                // Expects lines such as "duration: 245.5" and "position: 12.0", with values that
                // are scaled by 1000 below; other lines are skipped, and a value that is not a
                // number throws, which send reports as GET_STATUS_ERROR.
                for (String line : answer.split("\n")) {
                    String[] field = line.split(":", 2);
                    if (field.length == 2 && "duration".equals(field[0].trim())) {
                        duration = Double.parseDouble(field[1].trim());
                    } else if (field.length == 2 && "position".equals(field[0].trim())) {
                        position = Double.parseDouble(field[1].trim());
                    }
                }
                // An idle receiver (no duration) that last answered with the media has ended it: a new load and the
                // app's own stop clear the mark first.
                if (session == null && duration > 0) {
                    // Example: an answer with duration 245.5 marks the stream, a later answer with
                    // duration 0 removes the mark and reports finished once, and the idle answer
                    // after that reports plain progress again.
                    loaded.add(l);
                } else if (session == null && loaded.remove(l)) {
                    // Returning here skips setDuration, onProgress and the state, so a finished
                    // stream gets no further update from this poll.
                    l.onPlaybackFinished(l, null);
                    return;
                }
                // For example, a duration of 245.5 becomes 245500 and a position of 12.0 becomes
                // 12000.
                l.setDuration(session != null ? session.getDurationMs() : (long) (duration * 1000));
                l.onProgress(session != null ? session.getProgressMs() : (long) (position * 1000));
                Boolean rate = playing.get(device.getDeviceId());
                // The state comes from the rate last sent, not from the receiver, so a device
                // never told a rate shows PAUSED.
                l.onStateReceived(rate != null && rate ? PlaybackState.PLAYING : PlaybackState.PAUSED);
            }
        });
    }

    public void togglePlayback(final StreamControl controller, final Device2 device) {
        send(device, controller, null, new Request() {
            @Override
            public void run(AirPlayDeviceInfo info) throws IOException {
                // Anything but a stored true means play, so the first toggle on an unknown device
                // sends a rate of 1.
                final boolean play = !Boolean.TRUE.equals(playing.get(device.getDeviceId()));
                RaopSession session = raop.get(device.getDeviceId());
                try {
                    if (session != null) {
                        session.setRunning(play);
                    } else {
                        request(info, "POST", "/rate?value=" + (play ? "1.000000" : "0.000000"), null, null);
                    }
                } catch (IOException | RuntimeException e) {
                    PlaybackController l = listener(controller);
                    if (l != null) {
                        l.onPlaybackError(l, play ? PlaybackError.PLAY_ERROR : PlaybackError.PAUSE_ERROR);
                    }
                    // Rethrown so that send logs it; because this request has a null error, the
                    // listener hears only the specific error above, and playing stays unchanged.
                    throw e;
                }
                // Updated only after the receiver or the session has accepted the change.
                playing.put(device.getDeviceId(), play);
                PlaybackController l = listener(controller);
                if (l != null) {
                    if (play) {
                        l.onPlaybackStarted(l, null);
                    } else {
                        l.onPlaybackPaused(l, null);
                    }
                }
            }
        });
    }

    public void seek(StreamControl controller, final Device2 device, final int seconds) {
        send(device, controller, PlaybackError.SEEK_ERROR, new Request() {
            @Override
            public void run(AirPlayDeviceInfo info) throws IOException {
                RaopSession session = raop.get(device.getDeviceId());
                if (session != null) {
                    session.seek(seconds);
                } else {
                    // The seconds go straight into the query, e.g. /scrub?position=90.
                    request(info, "POST", "/scrub?position=" + seconds, null, null);
                }
            }
        });
    }

    public void setVolume(final StreamControl controller, final Device2 device, final int volume) {
        send(device, controller, PlaybackError.SET_VOLUME_ERROR, new Request() {
            @Override
            public void run(AirPlayDeviceInfo info) throws IOException {
                RaopSession session = raop.get(device.getDeviceId());
                if (session != null) {
                    session.setVolume(volume);
                } else {
                    // The volume is sent as volume / 100.0 with six decimals, so 75 becomes
                    // 0.750000; onVolumeChanged below reports the requested value only after this
                    // succeeds.
                    request(info, "POST", "/volume?volume=" + String.format(Locale.US, "%.6f", volume / 100.0), null, null);
                }
                PlaybackController l = listener(controller);
                if (l != null) {
                    l.onVolumeChanged(volume);
                }
            }
        });
    }

    public void stop(final StreamControl controller, final Device2 device) {
        send(device, controller, PlaybackError.STOP_ERROR, new Request() {
            @Override
            public void run(AirPlayDeviceInfo info) throws IOException {
                // A RAOP stream is stopped by closing its session, with no HTTP /stop sent.
                if (raop.containsKey(device.getDeviceId())) {
                    closeAudio(device);
                } else {
                    request(info, "POST", "/stop", null, null);
                }
                // Clearing the rate and the finish mark means the next status poll reports PAUSED
                // and does not report this stop as a finish.
                playing.remove(device.getDeviceId());
                PlaybackController l = listener(controller);
                loaded.remove(l);
                if (l != null) {
                    l.onPlaybackStopped(l, null);
                }
            }
        });
    }
}
