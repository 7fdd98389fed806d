/*
 * Connects and disconnects AirPlay receivers on one background thread and reports each outcome to
 * the ConnectionListener. connect probes the receiver, then maps the status to added or removed
 * with an error. The probe is an HTTP GET of /server-info, or an RTSP OPTIONS through RaopSession
 * when only the RAOP port is known. disconnect posts /stop and reports the removal whatever the
 * reply. request, open, authorization and md5 form the HTTP path: a first try without credentials,
 * then, on 401, one retry with a Digest answer built from the challenge's realm and nonce. The
 * single-thread executor runs connects and disconnects in submission order.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connects AirPlay receivers: a receiver counts as connected once it answers /server-info (an RTSP
 * OPTIONS when only its audio side is known), with Digest (user "AirPlay") when it asks for a password.
 */
final class AirPlayManager {

    static final String USER = "AirPlay";
    /**
     * Matches each key="value" pair of a challenge header. The value may be empty but cannot
     * contain a quote.
     */
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final ConnectionListener listener;
    /**
     * One worker thread keeps the network calls off the caller's thread and in the order they were
     * queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    AirPlayManager(ConnectionListener listener) {
        this.listener = listener;
    }

    void connect(final RemoteDevice device) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AirPlayDeviceInfo info = (AirPlayDeviceInfo) device.getDevice();
                // A protected receiver with no password stored fails at once, with no network
                // traffic.
                if (info.requiresPassword() && info.getPassword() == null) {
                    listener.deviceRemovedWithError(device, new CacheException(ErrorCode2.AUTHENTICATION_REQUIRED));
                    return;
                }
                try {
                    // Only its audio (RAOP) side known: its RTSP side is asked.
                    int code = info.getAirPlayPort() == 0 ? RaopSession.options(info) : request(info, "GET", "/server-info");
                    // 200 means the receiver answered. 401 means the Digest retry was refused or
                    // could not be made because there was no challenge or no password. Any other
                    // status is reported with its code in the message.
                    if (code == HttpURLConnection.HTTP_OK) {
                        listener.deviceAdded(device);
                    } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        listener.deviceRemovedWithError(device, new CacheException(ErrorCode2.AUTHENTICATION_REQUIRED));
                    } else {
                        listener.deviceRemovedWithError(device, new CacheException(ErrorCode2.NO_DEVICE_CONNECTED, "HTTP " + code));
                    }
                } catch (IOException e) {
                    // Refused connections and timeouts (5 s each, set in open) end here and are
                    // reported as no device connected.
                    Logger.error("AirPlay connect failed: " + e.getMessage());
                    listener.deviceRemovedWithError(device, new CacheException(ErrorCode2.NO_DEVICE_CONNECTED, e.getMessage()));
                }
            }
        });
    }

    /**
     * Disconnects: stops what the receiver shows and reports the device removed.
     */
    void disconnect(final RemoteDevice device, final int forceTransportMode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed stop is only logged. The device is reported removed in every case.
                    request((AirPlayDeviceInfo) device.getDevice(), "POST", "/stop");
                } catch (IOException e) {
                    Logger.warn("AirPlay stop failed: " + e.getMessage());
                }
                listener.deviceRemoved(device, forceTransportMode);
            }
        });
    }

    /**
     * Sends a bodiless request and returns the status; a 401 is answered once with the device's
     * password, when it has one.
     */
    static int request(AirPlayDeviceInfo info, String method, String path) throws IOException {
        // Always plain HTTP to the receiver's host address and AirPlay port, with the path used as
        // given.
        URL url = new URL("http", info.getInetAddress().getHostAddress(), info.getAirPlayPort(), path);
        HttpURLConnection conn = open(url, method, null);
        int code = conn.getResponseCode();
        // The challenge is read before disconnect because the retry needs it.
        String challenge = conn.getHeaderField("WWW-Authenticate");
        conn.disconnect();
        // The retry happens at most once. If the second reply is also 401, that code goes back to
        // the caller.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED && challenge != null && info.getPassword() != null) {
            conn = open(url, method, authorization(challenge, method, path, info.getPassword()));
            code = conn.getResponseCode();
            conn.disconnect();
        }
        return code;
    }

    private static HttpURLConnection open(URL url, String method, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        // Both timeouts are 5000 ms, so a silent receiver fails within about five seconds per
        // step.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("User-Agent", "MediaControl/1.0");
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        // A POST with no body still declares output and a fixed length of 0, so the request goes
        // out with a Content-Length of 0.
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(0);
        }
        return conn;
    }

    /**
     * The Digest answer (RFC 2617, no qop) to a challenge such as
     * {@code Digest realm="AirPlay", nonce="..."}.
     */
    static String authorization(String challenge, String method, String uri, String password) {
        // A missing realm or nonce stays empty and is still hashed into the answer.
        String realm = "", nonce = "";
        Matcher m = PARAM.matcher(challenge);
        // Scans every pair. A repeated key keeps its last value, and other keys are ignored.
        while (m.find()) {
            if ("realm".equals(m.group(1))) {
                realm = m.group(2);
            } else if ("nonce".equals(m.group(1))) {
                nonce = m.group(2);
            }
        }
        // The answer is response = MD5(HA1:nonce:HA2), where HA1 = MD5(user:realm:password) and
        // HA2 = MD5(method:uri), with no qop, cnonce or nonce count.
        String ha1 = md5(USER + ":" + realm + ":" + password);
        String ha2 = md5(method + ":" + uri);
        return "Digest username=\"" + USER + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
                + "\", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\"";
    }

    static String md5(String text) {
        try {
            // The text is encoded as UTF-8 before hashing, so non-ASCII passwords hash by their
            // UTF-8 bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte, negative ones included, becomes two lowercase hex digits, so the
                // 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is treated as impossible and
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
