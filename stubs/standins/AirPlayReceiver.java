package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Stand-in for an AirPlay video/photo receiver on 127.0.0.1: HTTP /server-info, /play, /rate,
 * /scrub, /stop, /photo and /volume, guarded by HTTP Digest (user "AirPlay", realm "AirPlay") when
 * it has a password, and announced as _airplay._tcp (TXT pw=1 when protected) by a jmdns responder
 * bound to 127.0.0.1. It keeps what it was told: the URL, position, rate, volume and photo size. It
 * measures the media it is told to play and goes idle at its end (duration and position 0).
 * Its audio side (RAOP, announced as _raop._tcp) is a RaopReceiver.
 */
public class AirPlayReceiver implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    public final String name;
    public final String password;
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    private HttpServer server;
    private JmDNS responder;

    public volatile String url;
    public volatile double startPosition;
    public volatile double position;
    public volatile double duration;
    public volatile double rate;
    public volatile double volume = 1;
    public volatile int photoBytes;
    public volatile long rateChangedAt = System.currentTimeMillis();
    public volatile int refused;
    public final RaopReceiver raop = new RaopReceiver(this);
    /**
     * The service ("airplay" or "raop") announced first, the other 20 s later; null: both at once.
     */
    public volatile String first;

    public AirPlayReceiver(String name, String password) {
        this.name = name;
        this.password = password == null || password.isEmpty() ? null : password;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
        server.start();
        raop.start();
        return server.getAddress().getPort();
    }

    /**
     * Announces the receiver by mDNS on 127.0.0.1.
     */
    public void announce() throws IOException {
        responder = JmDNS.create(InetAddress.getByName("127.0.0.1"), "airplay-standin");
        Map<String, String> txt = new HashMap<>();
        txt.put("model", "AppleTV3,2");
        txt.put("features", "0x5A7FFFF7");
        txt.put("pw", password != null ? "1" : "0");
        ServiceInfo video = ServiceInfo.create("_airplay._tcp.local.", name, getPort(), 0, 0, txt);
        ServiceInfo audio = ServiceInfo.create("_raop._tcp.local.", "0A1B2C3D4E5F@" + name, raop.getPort(), 0, 0, txt);
        responder.registerService("raop".equals(first) ? audio : video);
        final ServiceInfo other = "raop".equals(first) ? video : audio;
        if (first == null) {
            responder.registerService(other);
            return;
        }
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    responder.registerService(other);
                    System.out.println("= airplay " + other.getType() + " announced");
                } catch (IOException ignored) {
                }
            }
        }, 20000);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        raop.stop();
        if (responder != null) {
            try {
                responder.close();
            } catch (IOException ignored) {
            }
        }
        if (server != null) {
            server.stop(0);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        byte[] body = HttpStandIn.readAll(ex.getRequestBody());
        if (password != null && !authorized(ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestMethod(),
                ex.getRequestURI().toString())) {
            refused++;
            ex.getResponseHeaders().set("WWW-Authenticate", challenge());
            reply(ex, 401, "");
            return;
        }
        synchronized (this) {
            // Nothing runs between requests, so the receiver only goes idle at the media's end
            // when the next request arrives.
            if (url != null && duration > 0 && currentPosition() >= duration) {
                url = null;
                rate = 0;
                position = 0;
                duration = 0;
                System.out.println("= airplay " + name + ": end of media -> idle");
            }
            if (path.equals("/server-info")) {
                reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                        + "<key>model</key><string>AppleTV3,2</string><key>protovers</key><string>1.0</string>"
                        + "<key>srcvers</key><string>150.33</string><key>name</key><string>" + name + "</string>"
                        + "</dict></plist>\n");
            } else if (path.equals("/play")) {
                // Only a text body of "Name: value" lines is read here. A /play sent as a binary
                // property list, which AirPlay clients can also send, yields no URL.
                Map<String, String> fields = fields(new String(body, UTF8));
                url = fields.get("Content-Location");
                String start = fields.get("Start-Position");
                startPosition = start != null ? Double.parseDouble(start) : 0;
                position = 0;
                duration = MediaLength.of(url) / 1000.0;
                rate = 1;
                rateChangedAt = System.currentTimeMillis();
                System.out.println("= airplay " + name + ": play " + url + " (" + duration + " s)");
                reply(ex, 200, "");
            } else if (path.equals("/rate")) {
                position = currentPosition();
                rate = Double.parseDouble(param(query, "value", "0"));
                rateChangedAt = System.currentTimeMillis();
                reply(ex, 200, "");
            } else if (path.equals("/scrub")) {
                if ("POST".equals(ex.getRequestMethod())) {
                    position = Double.parseDouble(param(query, "position", "0"));
                    rateChangedAt = System.currentTimeMillis();
                    reply(ex, 200, "");
                } else {
                    reply(ex, 200, "duration: " + duration + "\nposition: " + currentPosition() + "\n");
                }
            } else if (path.equals("/stop")) {
                url = null;
                rate = 0;
                position = 0;
                duration = 0;
                photoBytes = 0;
                reply(ex, 200, "");
            } else if (path.equals("/photo")) {
                photoBytes = body.length;
                reply(ex, 200, "");
            } else if (path.equals("/volume")) {
                volume = Double.parseDouble(param(query, "volume", "1"));
                reply(ex, 200, "");
            } else {
                reply(ex, 404, "");
            }
        }
    }

    /**
     * The position advances with the rate from the last change; the media's measured duration
     * bounds it.
     */
    public synchronized double currentPosition() {
        // The position is derived from the rate and the wall clock, not from real playback. For
        // example, position 10 at rate 1, read 2.5 s later, gives 12.5, capped at the measured
        // duration.
        double p = position + rate * (System.currentTimeMillis() - rateChangedAt) / 1000.0;
        return duration > 0 ? Math.min(p, duration) : p;
    }

    String challenge() {
        return "Digest realm=\"AirPlay\", nonce=\"" + nonce + "\"";
    }

    boolean authorized(String header, String method, String uri) {
        if (header == null || !header.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            p.put(m.group(1), m.group(2));
        }
        String ha1 = md5(p.get("username") + ":AirPlay:" + password);
        String ha2 = md5(method + ":" + p.get("uri"));
        return nonce.equals(p.get("nonce")) && md5(ha1 + ":" + nonce + ":" + ha2).equals(p.get("response"));
    }

    private static Map<String, String> fields(String text) {
        Map<String, String> map = new HashMap<>();
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return map;
    }

    private static String param(String query, String key, String fallback) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return fallback;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] data = text.getBytes(UTF8);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
        }
        ex.close();
    }
}
