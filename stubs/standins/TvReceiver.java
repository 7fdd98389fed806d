/*
 * Simulates one shared media player for tests. WebSocket messages and Roku lines both go through
 * the synchronized handle(), which updates the public fields, and a ticker pushes status() to
 * every open link once a second. Position is not advanced by the ticker but derived from
 * playingSince, so currentTime() grows while playing and is capped at duration when one is known.
 * The WebSocket and Roku ports are fixed, so only one started instance can bind them at a time.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the TV receivers on 127.0.0.1: a FireTV and the app's own receiver (WebSocket on
 * port 8095) and a Roku channel (TCP on port 54321, one JSON message per line), with their UPnP
 * descriptions over HTTP and an SSDP responder that answers unicast M-SEARCH requests. Every
 * command is acknowledged ({"command":"ack","ackFor":...}) and applied to one player whose state
 * goes to all links as a statusUpdate about once a second; media loaded without a duration lasts
 * as long as it measures (MediaLength).
 */
public class TvReceiver implements HttpHandler {

    public static final int WEBSOCKET_PORT = 8095;
    public static final int ROKU_PORT = 54321;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * A described device: UPnP type, name, manufacturer and UDN.
     */
    public static class Described {
        final String path, type, name, manufacturer, udn;

        public Described(String path, String type, String name, String manufacturer, String udn) {
            this.path = path;
            this.type = type;
            this.name = name;
            this.manufacturer = manufacturer;
            this.udn = udn;
        }
    }

    public final List<Described> devices = new ArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Socket> rokuLinks = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private InetAddress loopback;
    private HttpServer http;
    private WebSocketServer webSocket;
    private ServerSocket roku;
    private DatagramSocket ssdp;

    public volatile String mediaUrl;
    public volatile String title;
    public volatile long position;
    public volatile long duration;
    public volatile double volume = 0.5;
    public volatile boolean playing;
    private volatile long playingSince;

    public TvReceiver(String name) {
        devices.add(new Described("/firetv.xml", "urn:dial-multiscreen-org:device:dial:1", name + " FireTV",
                "Amazon", "uuid:" + name.replace(' ', '-') + "-FireTV"));
        devices.add(new Described("/receiver.xml", "urn:schemas-upnp-org:device:AllConnectReceiver:1", name + " Receiver",
                "Example Media Receiver", "uuid:" + name.replace(' ', '-') + "-Receiver"));
        devices.add(new Described("/roku.xml", "urn:roku-com:device:player:1", name + " Roku", "Roku",
                "uuid:" + name.replace(' ', '-') + "-Roku"));
    }

    /**
     * Starts the links and the descriptions; returns the SSDP port.
     */
    public int start() throws IOException {
        loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this);
        http.start();
        webSocket = new WebSocketServer(new InetSocketAddress(loopback, WEBSOCKET_PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                String reply = handle(message);
                if (reply != null) {
                    conn.send(reply);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        webSocket.setReuseAddr(true);
        webSocket.start();
        roku = new ServerSocket();
        roku.setReuseAddress(true);
        roku.bind(new InetSocketAddress(loopback, ROKU_PORT));
        thread(new Runnable() {
            @Override
            public void run() {
                acceptRoku();
            }
        });
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        thread(new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        });
        ticker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                broadcast(status());
            }
        }, 1, 1, TimeUnit.SECONDS);
        return ssdp.getLocalPort();
    }

    public void stop() {
        ticker.shutdownNow();
        try {
            webSocket.stop(500);
        } catch (Exception ignored) {
        }
        close(roku);
        for (Socket s : rokuLinks) {
            close(s);
        }
        if (ssdp != null) {
            ssdp.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /**
     * Applies one command and returns the ack (null for an ack or an unreadable message).
     */
    synchronized String handle(String message) {
        received.add(message);
        try {
            JSONObject json = new JSONObject(message);
            String command = json.getString("command");
            if ("ack".equals(command)) {
                return null;
            }
            if ("loadVideo".equals(command) || "loadMusic".equals(command) || "loadPhoto".equals(command)) {
                mediaUrl = json.getString("mediaURL");
                title = json.optString("title", null);
                duration = json.has("duration") ? json.getLong("duration") : "loadPhoto".equals(command) ? 0 : MediaLength.of(mediaUrl);
                position = json.optLong("position", 0);
                volume = json.optDouble("volume", volume);
                playing = !"loadPhoto".equals(command);
                playingSince = System.currentTimeMillis();
            } else if ("play".equals(command)) {
                position = currentTime();
                playing = mediaUrl != null;
                playingSince = System.currentTimeMillis();
            } else if ("pause".equals(command)) {
                position = currentTime();
                playing = false;
            } else if ("seek".equals(command)) {
                position = json.getLong("position");
                playingSince = System.currentTimeMillis();
            } else if ("setVolume".equals(command)) {
                volume = json.getDouble("volume");
            } else if ("stopStreaming".equals(command)) {
                mediaUrl = null;
                playing = false;
                position = 0;
                duration = 0;
            }
            // An unknown command is still acknowledged and leaves the player unchanged.
            return new JSONObject().put("command", "ack").put("ackFor", command).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    synchronized long currentTime() {
        long t = playing ? position + System.currentTimeMillis() - playingSince : position;
        return duration > 0 ? Math.min(t, duration) : t;
    }

    synchronized String status() {
        long now = currentTime();
        boolean completed = mediaUrl != null && duration > 0 && now >= duration;
        try {
            return new JSONObject().put("command", "statusUpdate").put("duration", duration).put("currentTime", now)
                    .put("currentVolume", volume).put("playing", playing && !completed)
                    .put("playbackCompleted", completed).put("buffering", false).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void broadcast(String message) {
        for (WebSocket conn : webSocket.getConnections()) {
            if (conn.isOpen()) {
                conn.send(message);
            }
        }
        for (Socket s : rokuLinks) {
            send(s, message);
        }
    }

    private void acceptRoku() {
        while (!roku.isClosed()) {
            try {
                final Socket s = roku.accept();
                rokuLinks.add(s);
                thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                            String line;
                            while ((line = in.readLine()) != null) {
                                String reply = handle(line);
                                if (reply != null) {
                                    send(s, reply);
                                }
                            }
                        } catch (IOException ignored) {
                        }
                        rokuLinks.remove(s);
                        close(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void send(Socket s, String message) {
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write((message + "\n").getBytes(UTF8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), UTF8);
                if (!request.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = "ssdp:all";
                for (String line : request.split("\r\n")) {
                    if (line.toUpperCase().startsWith("ST:")) {
                        st = line.substring(3).trim();
                    }
                }
                for (Described d : devices) {
                    if (st.equals("ssdp:all") || st.equals(d.type) || st.equals("upnp:rootdevice")) {
                        // For an upnp:rootdevice search, the answer's ST and USN still carry the
                        // device type, whereas UPnP answers such a search with ST upnp:rootdevice.
                        // An ST naming any other type gets no answer at all.
                        String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                                + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + d.path + "\r\n"
                                + "SERVER: Linux/1.0 UPnP/1.0 StandIn/1.0\r\nST: " + d.type + "\r\n"
                                + "USN: " + d.udn + "::" + d.type + "\r\n\r\n";
                        byte[] data = answer.getBytes(UTF8);
                        ssdp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        for (Described d : devices) {
            if (d.path.equals(ex.getRequestURI().getPath())) {
                String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
                byte[] xml = ("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                        + "<specVersion><major>1</major><minor>0</minor></specVersion><URLBase>" + base + "</URLBase>"
                        + "<device><deviceType>" + d.type + "</deviceType><friendlyName>" + d.name + "</friendlyName>"
                        + "<manufacturer>" + d.manufacturer + "</manufacturer><modelName>StandIn</modelName>"
                        + "<UDN>" + d.udn + "</UDN></device></root>\n").getBytes(UTF8);
                // The description has no serviceList, and no Application-URL header is sent,
                // though a DIAL device such as the FireTV sends one with its description.
                ex.getResponseHeaders().set("Content-Type", "text/xml");
                ex.sendResponseHeaders(200, xml.length);
                ex.getResponseBody().write(xml);
                ex.close();
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "TvReceiver");
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
