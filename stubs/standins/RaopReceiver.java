/*
 * Runs a loopback AirPlay audio receiver. start() binds a TCP server and three UDP sockets to free
 * ports and starts daemon threads, so it must run before getPort() or any request. stop() clears
 * running and closes the server and UDP sockets, which ends their accept and receive loops. Each
 * RTSP connection gets its own thread, and a SETUP also starts a timing thread, so the public
 * lists and counters fill from those threads while the caller reads them.
 */
package standins;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the audio (RAOP) side of an AirPlay receiver on 127.0.0.1: an RTSP server
 * (ANNOUNCE, SETUP, RECORD, SET_PARAMETER, FLUSH, TEARDOWN) that hands out its UDP audio, control
 * and timing ports; the audio port counts the RTP packets and their sequence numbers and decodes
 * the uncompressed ALAC frames back to 16-bit big-endian PCM; the timing port sends one timing
 * request to the sender's timing port and keeps the answer. It keeps what it received. When its
 * receiver has a password, each request needs its Digest answer, else it is answered 401.
 */
public class RaopReceiver {

    private final AirPlayReceiver receiver;
    private ServerSocket server;
    private DatagramSocket audio;
    private DatagramSocket control;
    private DatagramSocket timing;
    private volatile boolean running;

    public final List<String> methods = Collections.synchronizedList(new ArrayList<String>());
    public final List<Integer> sequences = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<Long> timestamps = Collections.synchronizedList(new ArrayList<Long>());
    public final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    public volatile double volume;
    public volatile int syncPackets;
    public volatile int badFrames;
    public volatile boolean timingAnswered;
    public volatile String announce;

    public RaopReceiver(AirPlayReceiver receiver) {
        this.receiver = receiver;
    }

    public int start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(0, 5, local);
        audio = new DatagramSocket(0, local);
        control = new DatagramSocket(0, local);
        timing = new DatagramSocket(0, local);
        running = true;
        thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        serve(server.accept());
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                while (running) {
                    try {
                        audio.receive(p);
                        rtp(buf, p.getLength());
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[128];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                while (running) {
                    try {
                        control.receive(p);
                        if (p.getLength() == 20 && (buf[1] & 0xff) == 0xd4) {
                            syncPackets++;
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        return server.getLocalPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (DatagramSocket s : new DatagramSocket[]{audio, control, timing}) {
            if (s != null) {
                s.close();
            }
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "RaopReceiver");
        t.setDaemon(true);
        t.start();
    }

    private void serve(final Socket socket) {
        thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    OutputStream out = socket.getOutputStream();
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        String method = line.split(" ")[0];
                        String cseq = "0", transport = "", authorization = null;
                        int length = 0;
                        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                            String name = h.substring(0, h.indexOf(':')).toLowerCase(Locale.US);
                            String value = h.substring(h.indexOf(':') + 1).trim();
                            if (name.equals("cseq")) {
                                cseq = value;
                            } else if (name.equals("transport")) {
                                transport = value;
                            } else if (name.equals("content-length")) {
                                length = Integer.parseInt(value);
                            } else if (name.equals("authorization")) {
                                authorization = value;
                            }
                        }
                        char[] body = new char[length];
                        for (int n = 0; n < length; ) {
                            n += in.read(body, n, length - n);
                        }
                        if (receiver.password != null && !receiver.authorized(authorization, method, line.split(" ")[1])) {
                            System.out.println("raop " + method + " 401");
                            out.write(("RTSP/1.0 401 Unauthorized\r\nCSeq: " + cseq + "\r\nWWW-Authenticate: " + receiver.challenge()
                                    + "\r\n\r\n").getBytes("UTF-8"));
                            out.flush();
                            continue;
                        }
                        methods.add(method);
                        System.out.println("raop " + method + " packets=" + sequences.size() + " pcm=" + pcm.size());
                        String extra = "";
                        if (method.equals("ANNOUNCE")) {
                            announce = new String(body);
                        } else if (method.equals("SETUP")) {
                            // The session id is always 1, whatever the client sends.
                            extra = "Session: 1\r\nTransport: RTP/AVP/UDP;unicast;mode=record;server_port=" + audio.getLocalPort()
                                    + ";control_port=" + control.getLocalPort() + ";timing_port=" + timing.getLocalPort() + "\r\n";
                            askTime(socket.getInetAddress(), port(transport, "timing_port"));
                        } else if (method.equals("SET_PARAMETER")) {
                            String text = new String(body).trim();
                            // Every SET_PARAMETER body is read as one "name: number" line, and its
                            // number is taken as the volume, whereas AirPlay senders also use
                            // SET_PARAMETER for progress and metadata.
                            volume = Double.parseDouble(text.substring(text.indexOf(':') + 1).trim());
                        }
                        // Every other method, OPTIONS and GET_PARAMETER included, gets a bare 200
                        // with only CSeq, unlike an RTSP server, whose OPTIONS answer lists its
                        // methods in a Public header.
                        out.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n" + extra + "\r\n").getBytes("UTF-8"));
                        out.flush();
                    }
                } catch (IOException ignored) {
                }
            }
        });
    }

    private static int port(String transport, String name) {
        for (String field : transport.split(";")) {
            if (field.startsWith(name + "=")) {
                return Integer.parseInt(field.substring(name.length() + 1));
            }
        }
        return 0;
    }

    /**
     * One timing request (0x80 0xd2) to the sender; its answer (0xd3) carries the request's
     * transmit time back as the originate time.
     */
    private void askTime(final InetAddress host, final int port) {
        thread(new Runnable() {
            @Override
            public void run() {
                byte[] req = new byte[32];
                req[0] = (byte) 0x80;
                req[1] = (byte) 0xd2;
                req[3] = 0x07;
                for (int i = 24; i < 32; i++) {
                    req[i] = (byte) (i * 7);
                }
                byte[] buf = new byte[32];
                DatagramPacket answer = new DatagramPacket(buf, buf.length);
                try {
                    timing.setSoTimeout(300);
                    for (int attempt = 0; attempt < 10 && !timingAnswered; attempt++) {
                        timing.send(new DatagramPacket(req, req.length, host, port));
                        try {
                            timing.receive(answer);
                            boolean same = (buf[1] & 0xff) == 0xd3;
                            for (int i = 0; i < 8; i++) {
                                same &= buf[8 + i] == req[24 + i];
                            }
                            timingAnswered = same;
                        } catch (SocketTimeoutException ignored) {
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
    }

    /**
     * An RTP packet: 0x80, payload 0x60 (0xe0 with the marker), sequence, timestamp, SSRC, then one
     * ALAC frame: a channel-pair element (3 bits), 12+4 unused bits, sample-count flag, 2 bits
     * shift, the not-compressed flag, then 16-bit samples, then the end tag (7).
     */
    private void rtp(byte[] buf, int length) {
        if ((buf[0] & 0xff) != 0x80 || (buf[1] & 0x7f) != 0x60) {
            return;
        }
        sequences.add(((buf[2] & 0xff) << 8) | (buf[3] & 0xff));
        timestamps.add(((buf[4] & 0xffL) << 24) | ((buf[5] & 0xff) << 16) | ((buf[6] & 0xff) << 8) | (buf[7] & 0xff));
        // Only uncompressed frames become PCM; a compressed ALAC frame, which a real receiver
        // decodes, is counted in badFrames, and the payload is read as plain ALAC with no
        // decryption.
        byte[] samples = decodeFrame(buf, 12, length - 12);
        if (samples == null) {
            badFrames++;
        } else {
            synchronized (pcm) {
                pcm.write(samples, 0, samples.length);
            }
        }
    }

    /**
     * The PCM of one uncompressed ALAC frame, or null when the frame is not laid out so.
     */
    public static byte[] decodeFrame(byte[] buf, int offset, int length) {
        int bits = length * 8;
        if (bits < 26 || read(buf, offset, 0, 3) != 1 || read(buf, offset, 19, 1) != 0 || read(buf, offset, 22, 1) != 1) {
            return null;
        }
        int count = (bits - 26) / 16;
        if (read(buf, offset, 23 + count * 16, 3) != 7) {
            return null;
        }
        byte[] out = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            int sample = read(buf, offset, 23 + i * 16, 16);
            out[2 * i] = (byte) (sample >> 8);
            out[2 * i + 1] = (byte) sample;
        }
        return out;
    }

    private static int read(byte[] buf, int offset, int bit, int bits) {
        int value = 0;
        for (int i = bit; i < bit + bits; i++) {
            value = (value << 1) | ((buf[offset + (i >> 3)] >> (7 - (i & 7))) & 1);
        }
        return value;
    }
}
