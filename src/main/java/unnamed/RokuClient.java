/*
 * Connects over TCP with a 5-second timeout, then hands each non-blank received line to the
 * ClientListener from a reader thread named "RokuClient", and writes each sent message as a UTF-8
 * line. The volatile socket field is the shared state: connect sets it, disconnect and the
 * reader's exit clear it, and send and isConnected read it. Until connect succeeds, send only logs
 * and drops the message.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * The TCP link to the receiver channel on a Roku: one JSON message per line. connect opens the
 * socket on the calling thread; lines are read on a thread of their own.
 */
public class RokuClient implements MessageClient {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final InetAddress host;
    private final int port;
    private final ClientListener listener;
    /**
     * Null whenever no link is up; whoever swaps it to null first owns closing it, so the reader's
     * end is reported only if disconnect has not already cleared it.
     */
    private volatile Socket socket;

    public RokuClient(InetAddress host, int port, ClientListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void connect() {
        try {
            final Socket s = new Socket();
            // A failed or timed-out connect leaves socket null and lands in the catch below with
            // code 1.
            s.connect(new InetSocketAddress(host, port), 5000);
            socket = s;
            listener.selectProtocol(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                        String line;
                        // readLine returns null when the peer closes, which ends the loop with
                        // code 0; an I/O error ends it with code 1.
                        while ((line = in.readLine()) != null) {
                            if (!line.trim().isEmpty()) {
                                listener.onMessage(line);
                            }
                        }
                        closed(0, "Connection closed");
                    } catch (IOException e) {
                        closed(1, e.getMessage());
                    }
                }
            }, "RokuClient").start();
            listener.onConnected();
        } catch (IOException e) {
            Logger.error("Roku connect failed: " + e.getMessage());
            listener.onError(1, e.getMessage());
        }
    }

    /**
     * After disconnect, the closed socket makes readLine fail, but socket is already null here, so
     * a local disconnect reaches no onError.
     */
    private void closed(int code, String reason) {
        Socket s = socket;
        if (s != null) {
            socket = null;
            try {
                s.close();
            } catch (IOException ignored) {
            }
            listener.onError(code, reason);
        }
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void disconnect() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public synchronized void send(String message) {
        Socket s = socket;
        if (s == null) {
            Logger.warn("Roku link closed, message dropped: " + message);
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write((message + "\n").getBytes(UTF8));
            out.flush();
        } catch (IOException e) {
            Logger.error("Roku send failed: " + e.getMessage());
        }
    }
}
