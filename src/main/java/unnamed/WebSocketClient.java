/*
 * Adapts the Java-WebSocket client to MessageClient. Callbacks of the inner client are forwarded
 * to one ClientListener, which gets protocol 1 and then onConnected when the socket opens. The
 * closing flag, set by disconnect before the close, tells a requested close from a lost link. Only
 * a lost link reaches listener.onError.
 */
package unnamed;

import org.java_websocket.handshake.ServerHandshake;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The WebSocket link to a FireTV or the app's own receiver, on ws://host:port/. The socket speaks
 * protocol version 1 once open.
 */
public class WebSocketClient implements MessageClient {

    private final ClientListener listener;
    private final org.java_websocket.client.WebSocketClient client;
    /**
     * volatile because disconnect sets it on the caller's thread, while onClose runs on the
     * library's socket thread.
     */
    private volatile boolean closing;

    public WebSocketClient(InetAddress host, int port, ClientListener listener) throws URISyntaxException {
        this.listener = listener;
        client = new org.java_websocket.client.WebSocketClient(new URI("ws://" + host.getHostAddress() + ":" + port + "/")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // The protocol is chosen before onConnected, so the listener knows the version
                // before it sends anything.
                WebSocketClient.this.listener.selectProtocol(1);
                WebSocketClient.this.listener.onConnected();
            }

            @Override
            public void onMessage(String message) {
                WebSocketClient.this.listener.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A close that follows disconnect is not reported; any other close reaches the
                // listener with its code and reason.
                if (!closing) {
                    WebSocketClient.this.listener.onError(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                // Only logged; the listener learns of a lost link through onClose.
                Logger.error("WebSocket error: " + ex.getMessage());
            }
        };
    }

    @Override
    public void connect() {
        // connect returns at once; the library opens the socket on its own thread, and onOpen
        // comes later.
        client.connect();
    }

    @Override
    public boolean isConnected() {
        return client.isOpen();
    }

    @Override
    public void disconnect() {
        // Set before close, so the onClose that results is not treated as an error.
        closing = true;
        client.close();
    }

    @Override
    public void send(String message) {
        // Messages sent before the socket opens, or after it closes, are dropped with a warning
        // rather than queued.
        if (client.isOpen()) {
            client.send(message);
        } else {
            Logger.warn("WebSocket not open, message dropped: " + message);
        }
    }
}
