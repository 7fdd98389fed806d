/*
 * Stand-in (not part of the app): a DLNA media renderer on 127.0.0.1. It keeps the transport
 * state it is told (URI and metadata, playing/paused/stopped, a position that runs while playing,
 * seek) and the volume and mute of RenderingControl, and prints each command it gets. It stops at the
 * end of the track: the metadata's duration, else the length measured of the media it fetched.
 */
package standins;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaRenderer extends DlnaStandIn {

    public static final String SINK = "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*,http-get:*:image/jpeg:*";
    private static final Pattern DURATION = Pattern.compile("duration=\"([0-9:.]+)\"");

    public volatile String uri;
    public volatile String metadata;
    public volatile String state = "NO_MEDIA_PRESENT";
    public volatile int volume = 20;
    public volatile boolean mute;
    /** Bytes of the media read since the last Play (-1: it could not be fetched). */
    public volatile long fetched;
    /** Milliseconds it takes to answer a connect (GetProtocolInfo), as a slow device. */
    public volatile long connectDelayMs;
    private long positionMs;
    private long durationMs;
    private long playingSince;

    public DlnaRenderer(String name, int maxAge) {
        super(name, "MediaRenderer", maxAge, "ConnectionManager", "AVTransport", "RenderingControl");
    }

    public synchronized long position() {
        long position = positionMs + ("PLAYING".equals(state) ? System.currentTimeMillis() - playingSince : 0);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    @Override
    protected synchronized Map<String, String> action(String service, String action, Map<String, String> args) throws Fault {
        Map<String, String> out = new LinkedHashMap<>();
        if ("PLAYING".equals(state) && durationMs > 0 && position() >= durationMs) {
            positionMs = durationMs;
            state = "STOPPED";
            System.out.println("= renderer " + name + ": end of track -> STOPPED at " + time(positionMs));
        }
        switch (service + "#" + action) {
            case "ConnectionManager#GetProtocolInfo":
                try {
                    Thread.sleep(connectDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                out.put("Source", "");
                out.put("Sink", SINK);
                break;
            case "AVTransport#SetAVTransportURI":
                uri = args.get("CurrentURI");
                metadata = args.get("CurrentURIMetaData");
                Matcher duration = DURATION.matcher(metadata == null ? "" : metadata);
                durationMs = duration.find() ? parseTime(duration.group(1)) : 0;
                positionMs = 0;
                state = "STOPPED";
                break;
            case "AVTransport#Play":
                if (uri == null) {
                    throw new Fault(701, "Transition not available");
                }
                if (!"PLAYING".equals(state)) {
                    positionMs = "STOPPED".equals(state) ? 0 : positionMs;
                    playingSince = System.currentTimeMillis();
                    state = "PLAYING";
                    fetched = 0;
                    fetch(uri);
                }
                break;
            case "AVTransport#Pause":
                positionMs = position();
                state = uri == null ? state : "PAUSED_PLAYBACK";
                break;
            case "AVTransport#Stop":
                positionMs = 0;
                state = uri == null ? state : "STOPPED";
                break;
            case "AVTransport#Seek":
                if (uri == null || !"REL_TIME".equals(args.get("Unit")) && !"ABS_TIME".equals(args.get("Unit"))) {
                    throw new Fault(710, "Seek mode not supported");
                }
                positionMs = parseTime(args.get("Target"));
                playingSince = System.currentTimeMillis();
                break;
            case "AVTransport#GetTransportInfo":
                out.put("CurrentTransportState", state);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                break;
            case "AVTransport#GetPositionInfo":
                out.put("Track", uri == null ? "0" : "1");
                out.put("TrackDuration", time(durationMs));
                out.put("TrackMetaData", metadata == null ? "" : metadata);
                out.put("TrackURI", uri == null ? "" : uri);
                out.put("RelTime", time(position()));
                out.put("AbsTime", time(position()));
                // Fixed at the largest i4 value, which the AVTransport service uses to mean its
                // counters are not implemented, so a client gets no byte counts here.
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
                break;
            case "AVTransport#GetMediaInfo":
                out.put("NrTracks", uri == null ? "0" : "1");
                out.put("MediaDuration", time(durationMs));
                out.put("CurrentURI", uri == null ? "" : uri);
                out.put("CurrentURIMetaData", metadata == null ? "" : metadata);
                break;
            // Channel is ignored by the RenderingControl actions here, and InstanceID by every
            // action, where a UPnP device answers an invalid instance or channel with a fault.
            case "RenderingControl#GetVolume":
                out.put("CurrentVolume", Integer.toString(volume));
                break;
            case "RenderingControl#SetVolume":
                try {
                    int desired = Integer.parseInt(args.get("DesiredVolume"));
                    if (desired < 0 || desired > 100) {
                        throw new NumberFormatException();
                    }
                    volume = desired;
                } catch (NumberFormatException e) {
                    throw new Fault(601, "Argument Value Out of Range");
                }
                break;
            case "RenderingControl#GetMute":
                out.put("CurrentMute", mute ? "1" : "0");
                break;
            case "RenderingControl#SetMute":
                mute = "1".equals(args.get("DesiredMute")) || "true".equals(args.get("DesiredMute"));
                break;
            default:
                throw new Fault(401, "Invalid Action");
        }
        if (!action.startsWith("Get") || action.equals("GetProtocolInfo")) {
            // The host's output shows each command as it arrives and the state it leaves.
            System.out.println("= renderer " + name + ": " + action + " " + args.entrySet().stream()
                    .filter(e -> !e.getKey().endsWith("MetaData") && !e.getKey().equals("InstanceID")).map(Object::toString)
                    .collect(java.util.stream.Collectors.joining(" ")) + " -> " + state + " at " + time(position()) + ", volume " + volume);
        }
        return out;
    }

    /** Reads the media as a renderer does when it plays, counting the bytes into fetched. */
    private void fetch(final String url) {
        Thread reader = new Thread(() -> {
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                byte[] buffer = new byte[8192];
                java.io.ByteArrayOutputStream media = new java.io.ByteArrayOutputStream();
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    fetched += n;
                    media.write(buffer, 0, n);
                }
                long length = durationMs > 0 ? 0 : MediaLength.of(media.toByteArray());
                synchronized (this) {
                    durationMs = url.equals(uri) && durationMs == 0 ? length : durationMs;
                }
                System.out.println("= renderer " + name + " fetched " + fetched + " bytes of " + url);
            } catch (java.io.IOException e) {
                fetched = -1;
            }
        }, name + " fetch");
        reader.setDaemon(true);
        reader.start();
    }

    static long parseTime(String time) throws Fault {
        try {
            String[] parts = time.split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (long) (seconds * 1000);
        } catch (RuntimeException e) {
            throw new Fault(711, "Illegal seek target");
        }
    }

    static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
