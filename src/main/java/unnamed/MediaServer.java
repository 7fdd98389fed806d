/*
 * Serves registered local files over HTTP so a receiver on the network can fetch them. getMediaUrl
 * or prepareSubtitle registers a media item by its ID, picks the local address that routes to the
 * receiver and starts the listening socket on demand. An accept thread then hands each connection
 * to a cached pool, where serve reads one request, answers it and closes the socket. The media
 * map, the WebVTT flags and the server socket are shared between caller threads and the pool.
 * Unless setClientAddress or setRemoteHost has been called first, URLs point at 127.0.0.1.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's HTTP server for local files, so a receiver can fetch them: the media at
 * {@code http://<local address>:<port>/<id>} (with byte ranges), its thumbnail at
 * {@code <url>/thumbnail} and its subtitle at {@code <url>/subtitle}.
 */
public class MediaServer {

    /**
     * Matches a single byte range such as "bytes=100-499", "bytes=100-" or "bytes=-200"; a list of
     * ranges does not match, so the whole file is sent.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static MediaServer instance;

    /**
     * Media keyed by the decimal string of their ID, which is the first path segment of each URL.
     */
    private final Map<String, MediaInfo> media = new ConcurrentHashMap<>();
    /**
     * Per media ID, whether a SubRip subtitle is converted to WebVTT when served.
     */
    private final Map<String, Boolean> webVtt = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;
    private volatile String remoteHost;
    private volatile String clientAddress;

    private MediaServer() {
    }

    public static synchronized MediaServer getInstance() {
        if (instance == null) {
            instance = new MediaServer();
        }
        return instance;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    /**
     * The URL under which the receiver finds the local file of the media.
     */
    public String getMediaUrl(MediaInfo mediaInfo) throws CacheException {
        File file = toFile(mediaInfo.getUrl());
        if (file == null || !file.canRead()) {
            throw new CacheException(PlaybackError.LOAD_MEDIA_ERROR, "Cannot read " + mediaInfo.getUrl());
        }
        String host = localAddress();
        int port = start(host);
        String id = Integer.toString(mediaInfo.getId());
        media.put(id, mediaInfo);
        return "http://" + host + ":" + port + "/" + id;
    }

    /**
     * The URL of the media's selected subtitle file; Chromecast is served it as WebVTT.
     */
    public String prepareSubtitle(MediaInfo mediaInfo, DeviceType deviceType) throws CacheException {
        File file = subtitleFile(mediaInfo);
        if (file == null || !file.canRead()) {
            throw new CacheException(PlaybackError.LOAD_MEDIA_ERROR, "Cannot read subtitle " + mediaInfo.getSelectedSubtitleUri());
        }
        // This also registers the media itself, so the media file must be readable as well; the
        // subtitle URL is the media URL plus /subtitle.
        String url = getMediaUrl(mediaInfo);
        webVtt.put(Integer.toString(mediaInfo.getId()), deviceType == DeviceType.CHROMECAST);
        return url + "/subtitle";
    }

    public String prepareSubtitles(MediaInfo mediaInfo, DeviceType deviceType) throws CacheException {
        return prepareSubtitle(mediaInfo, deviceType);
    }

    /**
     * The file of the selected subtitle (its SubRip one if there is one); the selected "uri" is the
     * ISO code keying MediaInfo's subtitles.
     */
    private static File subtitleFile(MediaInfo mediaInfo) {
        // With no selected subtitle URI the media has no subtitle file, whatever its subtitle map
        // holds.
        SubtitleInfo subtitle = TextUtils.isEmpty(mediaInfo.getSelectedSubtitleUri()) ? null : mediaInfo.getSelectedSubtitle();
        if (subtitle == null || subtitle.getUris() == null) {
            return null;
        }
        String srt = subtitle.getUris().get(SubtitleInfo.SubtitleFormat.SRT);
        return toFile(srt != null ? srt : subtitle.getUris().get(SubtitleInfo.SubtitleFormat.VTT));
    }

    private static File toFile(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (url.startsWith("file://")) {
            return new File(Uri.parse(url).getPath());
        }
        return url.contains("://") ? null : new File(url);
    }

    /**
     * The address of this device on the receiver's network; loopback without one.
     */
    private String localAddress() {
        String target = clientAddress != null ? clientAddress : remoteHost;
        if (target != null) {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                // Connecting a UDP socket sends nothing; it only makes the system choose a route,
                // and with it the local address facing the target.
                socket.connect(InetAddress.getByName(target), 9);
                InetAddress local = socket.getLocalAddress();
                // The wildcard address cannot be used in a URL, so that case falls back to
                // loopback.
                if (local != null && !local.isAnyLocalAddress()) {
                    return local.getHostAddress();
                }
            } catch (IOException e) {
                Logger.warn("No route to %s: %s", target, e.getMessage());
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }
        return "127.0.0.1";
    }

    /**
     * Listens on loopback while only loopback is served, otherwise on every address.
     */
    private synchronized int start(String host) throws CacheException {
        try {
            // A loopback host can be served by either kind of socket, while a network host needs a
            // socket bound to every address.
            boolean loopback = InetAddress.getByName(host).isLoopbackAddress();
            if (serverSocket != null && !serverSocket.isClosed()
                    && (loopback || serverSocket.getInetAddress().isAnyLocalAddress())) {
                return serverSocket.getLocalPort();
            }
            // Closing the old socket ends its accept thread, and the replacement gets a port
            // chosen afresh, so URLs made for the old port may stop working.
            if (serverSocket != null) {
                serverSocket.close();
            }
            final ServerSocket socket = loopback
                    ? new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")) : new ServerSocket(0);
            serverSocket = socket;
            Thread acceptor = new Thread("MediaServer") {
                @Override
                public void run() {
                    // Loops on its own socket rather than the field, so a replaced socket's thread
                    // stops when that socket closes.
                    while (!socket.isClosed()) {
                        try {
                            final Socket client = socket.accept();
                            workers.execute(new Runnable() {
                                @Override
                                public void run() {
                                    serve(client);
                                }
                            });
                        } catch (IOException e) {
                            break;
                        }
                    }
                }
            };
            acceptor.setDaemon(true);
            acceptor.start();
            Logger.debug("MediaServer listening on %s:%d", host, socket.getLocalPort());
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new CacheException(PlaybackError.LOAD_MEDIA_ERROR, "Media server failed: " + e.getMessage());
        }
    }

    private void serve(Socket client) {
        try {
            // A client that stays silent for 30 seconds raises a timeout, which ends the
            // connection through the IOException handler.
            client.setSoTimeout(30000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            OutputStream out = client.getOutputStream();
            String request = reader.readLine();
            String range = null;
            // Headers run up to the first blank line, and only Range is kept, with its name
            // matched in any case; for example, "Range: bytes=0-" leaves "bytes=0-".
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            // A missing or short request line, or any method other than GET or HEAD, gets 405.
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                writeHead(out, "405 Method Not Allowed", "text/plain", 0, null);
                return;
            }
            // "GET /42/thumbnail HTTP/1.1" gives ["42", "thumbnail"]; /42 and /42/ both give
            // ["42"], which is the media itself.
            String[] path = parts[1].replaceFirst("^/", "").split("/");
            MediaInfo mediaInfo = media.get(path[0]);
            File file = null;
            String mimeType = null;
            if (mediaInfo != null) {
                if (path.length == 1) {
                    file = toFile(mediaInfo.getUrl());
                    mimeType = mediaInfo.getMimeType();
                } else if ("thumbnail".equals(path[1])) {
                    file = toFile(mediaInfo.getThumbnailUrl());
                    mimeType = "image/jpeg";
                } else if ("subtitle".equals(path[1])) {
                    file = subtitleFile(mediaInfo);
                    boolean vtt = file != null && file.getName().endsWith(".vtt");
                    // Conversion happens only for a file that is not .vtt and whose flag was set
                    // by prepareSubtitle.
                    if (file != null && !vtt && Boolean.TRUE.equals(webVtt.get(path[0]))) {
                        serveWebVtt(out, file, "HEAD".equals(parts[0]));
                        return;
                    }
                    mimeType = vtt ? "text/vtt" : "application/x-subrip";
                }
            }
            // An unknown ID, an unknown suffix and an unreadable file all end as 404.
            if (file == null || !file.canRead()) {
                writeHead(out, "404 Not Found", "text/plain", 0, null);
                return;
            }
            serveFile(out, file, mimeType, range, "HEAD".equals(parts[0]));
        } catch (IOException e) {
            Logger.debug("MediaServer connection ended: %s", e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private static void serveFile(OutputStream out, File file, String mimeType, String range, boolean headOnly) throws IOException {
        // Without a usable Range header the whole file is sent as 200, from 0 to length - 1.
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String status = "200 OK";
        String contentRange = null;
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    // Suffix form: for a 1000-byte file, bytes=-200 gives 800-999, and bytes=-2000
                    // starts at 0.
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        // An end past the file is clamped, so bytes=500-5000 on a 1000-byte file
                        // gives 500-999.
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                // bytes=1000- on a 1000-byte file, or any range on an empty file, gets 416 with
                // the full length.
                if (start >= length || start > end) {
                    writeHead(out, "416 Range Not Satisfiable", mimeType, 0, "bytes */" + length);
                    return;
                }
                status = "206 Partial Content";
                contentRange = "bytes " + start + "-" + end + "/" + length;
            }
        }
        // HEAD gets the same headers, Content-Length included, but no body; an empty file with no
        // range yields length 0.
        writeHead(out, status, mimeType, end - start + 1, contentRange);
        if (headOnly) {
            return;
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            long remaining = end - start + 1;
            while (remaining > 0) {
                // Each read takes at most one buffer or the bytes still owed, and a file that
                // shrinks ends the loop early.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                remaining -= read;
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * SubRip to WebVTT: a header, and a dot before the milliseconds of each time.
     */
    private static void serveWebVtt(OutputStream out, File file, boolean headOnly) throws IOException {
        InputStream in = new FileInputStream(file);
        StringBuilder text = new StringBuilder("WEBVTT\n\n");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Only timing lines contain -->, and every comma on them becomes a dot:
                // 00:00:01,000 --> 00:00:02,500 becomes 00:00:01.000 --> 00:00:02.500.
                text.append(line.contains("-->") ? line.replace(',', '.') : line).append('\n');
            }
        } finally {
            in.close();
        }
        // The whole body is built in memory first, because Content-Length must be known before the
        // head is written.
        byte[] body = text.toString().getBytes("UTF-8");
        writeHead(out, "200 OK", "text/vtt", body.length, null);
        if (!headOnly) {
            out.write(body);
            out.flush();
        }
    }

    private static void writeHead(OutputStream out, String status, String mimeType, long length, String contentRange) throws IOException {
        // A null MIME type is sent as application/octet-stream, and Connection: close matches the
        // single request served per connection.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(mimeType != null ? mimeType : "application/octet-stream").append("\r\n")
                .append("Content-Length: ").append(length).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Access-Control-Allow-Origin: *\r\n")
                .append("Connection: close\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
        out.flush();
    }
}
