/*
 * Drives one AirPlay audio session over an RTSP socket and a UDP stream. start picks a decoder by
 * file type, opens the socket, then sends ANNOUNCE with an ALAC SDP, SETUP with the local ports,
 * and RECORD. It starts the UDP sender paused while a worker thread decodes chunks into its queue.
 * seek and a pause send FLUSH, setVolume sends SET_PARAMETER, and close stops everything and sends
 * TEARDOWN. RTSP calls share the object lock, and decoding shares a fair lock with seek.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One AirPlay audio (RAOP) stream: the RTSP exchange with the receiver's RAOP port (ANNOUNCE,
 * SETUP, RECORD, SET_PARAMETER, FLUSH, TEARDOWN), the UdpStreamSession that carries the ALAC frames
 * as RTP, and the MusicHandler that a worker loops until the song is decoded.
 */
class RaopSession {

    /** Frames queued before the sender starts, so the first tick finds audio. */
    private static final int PREFILL = 126;

    private final AirPlayDeviceInfo info;
    /**
     * Random per-connection RTSP URI built in open. Its last path segment also serves as the SDP
     * session id.
     */
    private String uri;
    private Socket socket;
    private BufferedReader in;
    private OutputStream out;
    /**
     * Incremented before every send, so the first request carries CSeq 1.
     */
    private int cseq;
    /**
     * Taken from the SETUP answer and added to every later request once it is non-null.
     */
    private String session;
    private final UdpStreamSession udp;
    private MusicHandler handler;
    private Thread worker;
    /**
     * Volatile so the worker thread sees close() and stops decoding.
     */
    private volatile boolean closed;
    /**
     * Fair lock that keeps seek and the worker's processChunk from running at the same time.
     */
    private final ReentrantLock decoder = new ReentrantLock(true);

    /**
     * Creates its own UDP session and aims it at the device address.
     */
    RaopSession(AirPlayDeviceInfo info) {
        this(info, new UdpStreamSession());
        udp.setRemoteAddress(info.getInetAddress());
    }

    /**
     * This form accepts a null UDP session, which options uses for a plain RTSP check.
     */
    private RaopSession(AirPlayDeviceInfo info, UdpStreamSession udp) {
        this.info = info;
        this.udp = udp;
    }

    /**
     * Sends the receiver one OPTIONS, answering a 401 with the device's password, and returns the
     * answer's status (0 when it has none); no audio is set up.
     */
    static int options(AirPlayDeviceInfo info) throws IOException {
        // Only open and answer run here, so no UDP session is needed.
        RaopSession check = new RaopSession(info, null);
        try {
            check.open();
            // Uses answer rather than request, so a status other than 200 is returned instead of
            // thrown. "RTSP/1.0 200 OK" gives "200" and so 200; an empty or non-numeric status
            // gives 0.
            String status = check.answer("OPTIONS", "", null).get(null);
            return status.matches("\\d+") ? Integer.parseInt(status) : 0;
        } finally {
            // The finally block closes the socket even when connect or the exchange throws.
            if (check.socket != null) {
                check.socket.close();
            }
        }
    }

    /**
     * Picks the handler by file type: FLAC, MP3 (an HTTP URL is read as a stream) or AAC in MP4;
     * null for any other type.
     */
    static MusicHandler createHandler(String url, String mimeType, UdpStreamSession udp) {
        String type = (url + " " + mimeType).toLowerCase(Locale.US);
        String path = url.startsWith("file://") ? url.substring(7) : url;
        if (type.contains("flac")) {
            return new FlacMusicHandler(path, false, udp);
        } else if (type.contains("mp3") || type.contains("mpeg")) {
            // Any URL starting with http, https included, is streamed; anything else is read as a
            // local path.
            return url.startsWith("http") ? new Mp3StreamHandler(url, false, udp) : new Mp3MusicHandler(path, false, udp);
        } else if (type.contains("m4a") || type.contains("mp4") || type.contains("aac")) {
            return new Mp4MusicHandler(path, false, udp);
        }
        return null;
    }

    /**
     * Returns false when no handler reads the file's type.
     */
    boolean start(String url, String mimeType, long durationMs, int seconds, MultiDeviceStreamController listener) throws IOException {
        // The handler is chosen before any network work, so an unsupported type returns false
        // without opening a socket.
        handler = createHandler(url, mimeType, udp);
        if (handler == null) {
            return false;
        }
        open();
        // Registers the UDP session globally; close clears it again.
        StreamManager2.getInstance().setSession(udp);
        udp.setDuration(durationMs);
        udp.setListener(listener);
        String host = info.getInetAddress().getHostAddress();
        // Builds the SDP for payload 96 as AppleLossless. The origin id is the URI's random last
        // segment and the origin address is the local one; the connection address is the
        // receiver's.
        String sdp = "v=0\r\no=iTunes " + uri.substring(uri.lastIndexOf('/') + 1) + " 0 IN IP4 "
                + socket.getLocalAddress().getHostAddress() + "\r\ns=iTunes\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 AppleLossless\r\n"
                + "a=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100\r\n";
        request("ANNOUNCE", "Content-Type: application/sdp\r\n", sdp);
        // SETUP advertises the local UDP control and timing ports. The answer returns the session
        // id, and its Transport header carries the receiver's ports.
        Map<String, String> answer = request("SETUP", "Transport: RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port="
                + udp.getControlPort() + ";timing_port=" + udp.getTimingPort() + "\r\n", null);
        session = answer.get("session");
        String transport = answer.get("transport");
        // RECORD starts the stream at sequence 1 and RTP time 0.
        request("RECORD", "Range: npt=0-\r\nRTP-Info: seq=1;rtptime=0\r\n", null);
        // A resume position is applied to the decoder and to the progress before the sender
        // starts.
        if (seconds > 0) {
            handler.seek(seconds);
            udp.setProgress(seconds);
        }
        // The receiver's ports are parsed from the SETUP Transport answer; a port that is absent
        // becomes 0.
        udp.start(port(transport, "control_port"), port(transport, "timing_port"), port(transport, "server_port"));
        // The sender stays paused until the worker has queued enough frames.
        udp.setRunning(false);
        startWorker();
        return true;
    }

    private void open() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(info.getInetAddress(), info.getRaopPort()), 5000);
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        out = socket.getOutputStream();
        uri = "rtsp://" + socket.getLocalAddress().getHostAddress() + "/" + (new Random().nextInt() & 0x7fffffff);
    }

    /**
     * Reads name=value from a semicolon list. For example, "RTP/AVP/UDP;unicast;server_port=6000"
     * with server_port gives 6000. A non-numeric value throws NumberFormatException.
     */
    private static int port(String transport, String name) {
        for (String field : transport.split(";")) {
            if (field.startsWith(name + "=")) {
                return Integer.parseInt(field.substring(name.length() + 1).trim());
            }
        }
        return 0;
    }

    /**
     * Synchronized, and skipped while a worker is alive, so a seek cannot start a second decoder.
     * Once a worker has finished at the end of data, a seek starts a new one.
     */
    private synchronized void startWorker() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread("RaopWorker") {
            @Override
            public void run() {
                int chunks = 0;
                // The loop stops when the session is closed or when processChunk returns 0.
                while (!closed && nextChunk() != 0) {
                    // The sender starts exactly at chunk PREFILL, after the queue has filled.
                    if (++chunks == PREFILL && !closed) {
                        udp.setRunning(true);
                    }
                }
                // A song shorter than PREFILL chunks never reaches that mark, so the sender is
                // started once decoding ends, unless the session was closed.
                if (chunks < PREFILL && !closed) {
                    udp.setRunning(true);
                }
            }
        };
        worker.start();
    }

    private int nextChunk() {
        decoder.lock();
        try {
            return handler.processChunk();
        } finally {
            decoder.unlock();
        }
    }

    /**
     * A pause also sends FLUSH so the receiver drops its buffered audio. A resume only restarts
     * the sender.
     */
    void setRunning(boolean running) throws IOException {
        udp.setRunning(running);
        if (!running) {
            request("FLUSH", "RTP-Info: seq=1;rtptime=0\r\n", null);
        }
    }

    boolean isRunning() {
        return udp.isRunning();
    }

    /**
     * The queue is cleared once before taking the lock and again while holding it, so frames the
     * worker added while seek waited are also dropped. The handler seek and the progress update
     * happen under the lock, so no chunk from the old position slips in. FLUSH then clears the
     * receiver, and startWorker restarts decoding if it had already finished.
     */
    void seek(int seconds) throws IOException {
        udp.clearQueue();
        decoder.lock();
        try {
            udp.clearQueue();
            handler.seek(seconds);
            udp.setProgress(seconds);
        } finally {
            decoder.unlock();
        }
        request("FLUSH", "RTP-Info: seq=1;rtptime=0\r\n", null);
        startWorker();
    }

    /**
     * Volume 0-100 as the receiver's decibels: -30 to 0, -144 for silence.
     */
    void setVolume(int volume) throws IOException {
        // Linear map: 50 gives -30 + 15 = -15.0 dB, 100 gives 0, and 0 or less gives -144.
        double db = volume <= 0 ? -144 : -30 + 30 * volume / 100.0;
        // Locale.US keeps a decimal point on every device locale, e.g. "volume: -15.000000".
        request("SET_PARAMETER", "Content-Type: text/parameters\r\n", String.format(Locale.US, "volume: %.6f\r\n", db));
    }

    long getProgressMs() {
        // setProgress is given seconds, so the value is scaled by 1000.
        return udp.getProgress() * 1000L;
    }

    long getDurationMs() {
        return udp.getDuration() * 1000L;
    }

    /**
     * Order matters. The flag ends the worker loop, and the sender is stopped and unregistered.
     * The worker is then interrupted and given up to two seconds before the handler is released,
     * and TEARDOWN is sent if a socket exists. Errors are logged, and the socket is closed in
     * every case.
     */
    void close() {
        closed = true;
        udp.stop();
        StreamManager2.getInstance().setSession(null);
        try {
            if (worker != null) {
                worker.interrupt();
                worker.join(2000);
            }
            if (handler != null) {
                handler.release();
            }
            if (socket != null) {
                request("TEARDOWN", "", null);
            }
        } catch (IOException | InterruptedException e) {
            Logger.error("RAOP teardown failed: %s", e.getMessage());
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends one RTSP request and returns the answer's headers (lower-case names); a 401 is answered
     * once with the device's password.
     */
    private synchronized Map<String, String> request(String method, String headers, String body) throws IOException {
        // Any status other than 200, after the optional 401 retry, becomes an IOException naming
        // the method and the status.
        Map<String, String> answer = answer(method, headers, body);
        if (!"200".equals(answer.get(null))) {
            throw new IOException("RAOP " + method + " answered " + answer.get(null));
        }
        return answer;
    }

    /**
     * As request, but any status is returned (under the key null).
     */
    private synchronized Map<String, String> answer(String method, String headers, String body) throws IOException {
        // Retries at most once, and only when the device has a password. AirPlayManager builds the
        // Authorization value from the challenge, method, URI and password.
        Map<String, String> answer = send(method, headers, null, body);
        if ("401".equals(answer.get(null)) && info.getPassword() != null) {
            answer = send(method, headers, AirPlayManager.authorization(answer.get("www-authenticate"), method, uri,
                    info.getPassword()), body);
        }
        return answer;
    }

    /**
     * Writes the request line, CSeq, the given headers, the session and authorization, then
     * Content-Length and a blank line, then the body. The headers passed in must each end with
     * CRLF.
     */
    private Map<String, String> send(String method, String headers, String authorization, String body) throws IOException {
        // Content-Length counts the UTF-8 bytes of the body, not its characters.
        byte[] data = body != null ? body.getBytes("UTF-8") : new byte[0];
        StringBuilder text = new StringBuilder(method + " " + uri + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n"
                + "User-Agent: AirPlay/1.0\r\n" + headers);
        if (session != null) {
            text.append("Session: ").append(session).append("\r\n");
        }
        if (authorization != null) {
            text.append("Authorization: ").append(authorization).append("\r\n");
        }
        text.append("Content-Length: ").append(data.length).append("\r\n\r\n");
        out.write(text.toString().getBytes("UTF-8"));
        out.write(data);
        out.flush();
        Map<String, String> answer = new HashMap<>();
        // A null line means the receiver closed the connection.
        String status = in.readLine();
        if (status == null) {
            throw new IOException("RAOP connection closed");
        }
        String[] parts = status.split(" ");
        // A status line such as "RTSP/1.0 200 OK" stores "200" under the null key. A line without
        // a space stores an empty string.
        answer.put(null, parts.length > 1 ? parts[1] : "");
        // Headers end at the first empty line or at end of stream. Lines without a colon are
        // skipped, and names are lower-cased, so lookups use keys such as "session".
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                answer.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        // The answer body is read and discarded one character at a time, so the next answer starts
        // at its status line.
        int length = answer.containsKey("content-length") ? Integer.parseInt(answer.get("content-length")) : 0;
        for (int i = 0; i < length; i++) {
            in.read();
        }
        return answer;
    }
}
