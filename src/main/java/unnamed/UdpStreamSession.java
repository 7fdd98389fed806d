/*
 * Sends queued audio packets as RTP over UDP and answers timing requests from the remote side.
 * Handlers call enqueueAudio, which blocks once 1000 packets wait. A scheduled task fires every
 * timerIntervalMs, works out from the wall clock how many 352-sample packets are due and sends
 * that many, with a sync packet every 126 packets and a finish callback when progress reaches the
 * duration. init binds the control and timing sockets and starts a receive thread for each. start
 * builds the CastEndpoint from the address given to setRemoteAddress and sets running; stop shuts
 * everything down and drops the queue.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UdpStreamSession
{
    private final String TAG = getClass().getSimpleName();

    private InetAddress remoteAddress;
    /**
     * Seconds between the NTP and Unix epochs.
     */
    private long ntpEpochOffset = 2208988800L;
    private int controlPort;
    private int timingPort;
    private int remoteControlPort;
    private int remoteTimingPort;

    private byte[] rtpHeader = new byte[12];
    private byte[] controlBuffer = new byte[120];
    private byte[] timingBuffer = new byte[32];
    /**
     * Packet taken from the queue by the sender task and read by sendPacket through this field.
     */
    private byte[] data;

    private DatagramSocket sendSocket;
    private DatagramSocket controlSocket;
    private DatagramSocket timingSocket;

    private ArrayBlockingQueue<byte[]> audioQueue;

    private ScheduledExecutorService scheduler;

    private ControlThread controlThread;
    private TimingThread timingThread;

    CastEndpoint sender;
    private MultiDeviceStreamController listener;

    /**
     * Tick period of the sender task; at 44100 Hz and 352 samples per packet a 48 ms tick is worth
     * about 6.01 packets (48 × 44100 / 352000).
     */
    public static int timerIntervalMs = 48;

    private int samplesPerPacket = 352;
    /**
     * Starts one packet plus 88200 samples, two seconds at 44100 Hz, ahead; sendSyncPacket adds
     * the same 88200 to its last field.
     */
    private int rtpTimestamp = samplesPerPacket * 1 + 88200;
    private int sequenceNumber = 1;
    static SecureRandom random = new SecureRandom();
    /**
     * Random per session, written into every RTP header.
     */
    private int ssrc = random.nextInt();
    private long nowMillis;
    private long lastSampleClock = -1;
    private int mediaType;
    private long sampleClock;
    private boolean running = false;
    private int pendingCount;
    /**
     * Subtracting the epoch offset makes currentTimeMillis minus this value equal milliseconds
     * since the NTP epoch, which ntpTimestamp relies on.
     */
    private long startTimeMillis = System.currentTimeMillis() - (ntpEpochOffset * 1000);
    private int mProgress = 0;
    private long mDuration;
    private int remainingFrames;

    public UdpStreamSession()
    {
        try {
            sendSocket = new DatagramSocket();
        } catch (SocketException e) {
            CastConsoleLogger.error("Error: " + e.getMessage());
        }
        audioQueue = new ArrayBlockingQueue<byte[]>(1000);
        init();
    }

    private void openPorts()
    {
        // Probes upward from 34545 until a bind succeeds or the port reaches 65000; the timing
        // search then starts at the port after the control one.
        controlPort = 34545;
        do {
            try {
                controlSocket = new DatagramSocket(controlPort);
            } catch (Exception e) {
                controlPort++;
            }
        } while ((controlSocket == null) && (controlPort < 65000));
        timingPort = (this.controlPort + 1);
        do {
            try {
                timingSocket = new DatagramSocket(timingPort);
            } catch (Exception e) {
                timingPort++;
            }
        } while ((timingSocket == null) && (timingPort < 65000));
        // Only a missing control socket throws; once it exists both receive threads start.
        if (controlSocket != null) {
            controlThread = new ControlThread();
            controlThread.start();
            timingThread = new TimingThread();
            timingThread.start();
            return;
        }
        throw new IllegalStateException("Can't open ports");

    }

    private byte[] ntpTimestamp()
    {
        // now is ms since the NTP epoch; e.g. a 500 ms remainder scales to 2147483648, half of
        // 2^32, before being written as the fraction word.
        long now = System.currentTimeMillis() - startTimeMillis;
        Double seconds = Math.floor(now / 1000);
        // milliseconds scaled to 1/2^32 second units
        Double frac = Math.floor((now - (seconds * 1000)) * 4.294967296E06);
        int ntpSeconds = (int) seconds.longValue();
        int ntpFraction = (int) frac.longValue();
        byte[] buffer = new byte[8];
        writeInt32(ntpSeconds, buffer, 0);
        writeInt32(ntpFraction, buffer, 4);
        return buffer;
    }

    private Runnable createSenderTask()
    {
        return new Runnable() {
            @Override
            public void run()
            {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                if (running) {
                    nowMillis = new Date().getTime();
                    // packet clock: 44100 Hz, 352 frames per packet
                    sampleClock = (long) Math.floor(nowMillis * 44100L / 352000L);
                    // The difference is the number of 352-sample slots since the last tick,
                    // normally 6 at 48 ms and more after a late tick; the first tick after running
                    // starts assumes 6.
                    if (lastSampleClock > 0) {
                        pendingCount = (int) (sampleClock - lastSampleClock);
                    } else {
                        pendingCount = 6;
                    }

                    // poll does not block, so an empty slot is simply used up and the loop never
                    // waits for audio.
                    for (int i = 0; i < pendingCount; i++) {
                        data = audioQueue.poll();
                        if (data != null) {
                            try {
                                // sync packet roughly every second
                                if (sequenceNumber % 126 == 0) {
                                    // 126 packets × 352 samples = 44352 samples, about 1.006 s at
                                    // 44100 Hz.
                                    sender.getSession().sendSyncPacket(sequenceNumber);

                                    // progress is counted in sync intervals
                                    mProgress++;
                                    // mDuration is in seconds, so with progress starting at 0 a
                                    // 180000 ms setDuration ends playback at the 180th sync
                                    // packet.
                                    if (mProgress >= mDuration)
                                        finish();
                                }
                                // sendPacket advances sequenceNumber and rtpTimestamp, so the next
                                // sync check sees the following packet.
                                sendPacket(sender.getSocketAddress());
                            } catch (IOException e) {
                                CastConsoleLogger.error("Error: " + e.getMessage());
                            }

                        } else {
                            // An empty queue with at most 3 sync intervals left is treated as the
                            // end; e.g. duration 180 and progress 178 leave 2 and finish.
                            remainingFrames = (int) mDuration - mProgress;
                            if (remainingFrames <= 3) {
                                finish();
                            } else {
                                // Otherwise any thread waiting on the queue's monitor is woken.
                                synchronized (audioQueue) {
                                    audioQueue.notifyAll();
                                }
                            }
                        }
                    }
                    lastSampleClock = sampleClock;
                } else {
                    // Reset so the first tick after running resumes uses the default count of 6
                    // instead of a stale gap.
                    lastSampleClock = -1;
                }
            }
        };
    }

    private void finish()
    {
        // The tick's loop goes on after a finish: the listener is told once.
        if (scheduler.isShutdown())
            return;
        // Stops all later ticks; the listener is then called on the scheduler's own thread.
        scheduler.shutdownNow();
        listener.onPlaybackFinished(listener, null);
    }

    /**
     * Big-endian: most significant byte first.
     */
    private static void writeInt32(int value, byte[] buffer, int bufferIndex)
    {
        buffer[bufferIndex + 0] = (byte) (value >> 24);
        buffer[bufferIndex + 1] = (byte) (value >> 16);
        buffer[bufferIndex + 2] = (byte) (value >> 8);
        buffer[bufferIndex + 3] = (byte) (value >> 0);
    }

    private static void writeInt64(long value, byte[] buffer, int bufferIndex)
    {
        buffer[bufferIndex + 0] = (byte) (value >>> 56);
        buffer[bufferIndex + 1] = (byte) (value >>> 48);
        buffer[bufferIndex + 2] = (byte) (value >>> 40);
        buffer[bufferIndex + 3] = (byte) (value >>> 32);
        buffer[bufferIndex + 4] = (byte) (value >>> 24);
        buffer[bufferIndex + 5] = (byte) (value >>> 16);
        buffer[bufferIndex + 6] = (byte) (value >>> 8);
        buffer[bufferIndex + 7] = (byte) (value >>> 0);
    }

    private void sendPacket(InetSocketAddress address)
    {
        // 12 extra bytes hold the RTP header in front of the audio payload.
        byte[] packetBuffer = new byte[data.length + 12];
        DatagramPacket packet = new DatagramPacket(packetBuffer, packetBuffer.length);
        rtpHeader = buildRtpHeader(rtpHeader, sequenceNumber, rtpTimestamp);
        System.arraycopy(rtpHeader, 0, packetBuffer, 0, 12);
        System.arraycopy(data, 0, packetBuffer, 12, data.length);
        packet.setData(packetBuffer);
        packet.setLength(packetBuffer.length);
        packet.setSocketAddress(address);

        try {
            sendSocket.send(packet);
        } catch (IOException e) {
            CastConsoleLogger.error("Error: " + e.getMessage());
        }
        // Advanced even when send fails, so a lost packet leaves a gap rather than shifting later
        // timestamps.
        sequenceNumber++;
        rtpTimestamp += samplesPerPacket;
    }

    /**
     * Combines four bytes, most significant first.
     */
    private static long readInt32(byte[] buffer, int bufferIndex)
    {
        long v1 = (buffer[bufferIndex] & 0xFF) << 24;
        long v2 = (buffer[bufferIndex + 1] & 0xFF) << 16;
        long v3 = (buffer[bufferIndex + 2] & 0xFF) << 8;
        long v4 = buffer[bufferIndex + 3] & 0xFF;
        return v1 + v2 + v3 + v4;
    }

    private static long readInt64(byte[] buffer, int bufferIndex)
    {
        long v1 = readInt32(buffer, bufferIndex);
        // The low word is masked to 32 bits before being added under the high word shifted up.
        long v2 = (v1 << 32) + (readInt32(buffer, bufferIndex + 4) & 0xFFFFFFFFL);
        return v2;
    }

    private byte[] buildRtpHeader(byte[] header, int sequence, int timestamp)
    {
        // 0x80 sets RTP version 2; the second byte carries payload type 0x60, with the marker bit
        // (0xe0) only for sequence 0, and bytes 2 and 3 hold the low 16 bits of the sequence.
        header[0] = (byte) 0x80;
        header[1] = (byte) ((sequence == 0) ? 0xe0 : 0x60);
        header[2] = (byte) (sequence >> 8);
        header[3] = (byte) (sequence);
        writeInt32(timestamp, header, 4);
        writeInt32(ssrc, header, 8);
        return header;
    }

    private void init()
    {
        try {
            if (sendSocket == null)
                sendSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        openPorts();
        // The sender task first runs one interval after init and then every timerIntervalMs; it
        // sends nothing until start sets running.
        scheduler = Executors.newScheduledThreadPool(7);
        scheduler.scheduleAtFixedRate(
                createSenderTask(), timerIntervalMs, timerIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Used by seek so queued packets from the old position are dropped.
     */
    public void clearQueue()
    {
        if (audioQueue != null) {
            audioQueue.clear();
        }
    }

    public int getControlPort()
    {
        return controlPort;
    }

    public int getTimingPort()
    {
        return timingPort;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setRunning(boolean b)
    {
        this.running = b;
    }

    class ControlThread extends Thread
    {

        private ControlThread()
        {
        }

        public void cancel()
        {
            interrupt();
        }

        @Override
        public void run()
        {
            DatagramPacket packet = new DatagramPacket(controlBuffer, controlBuffer.length);
            // Received control packets are read and ignored; after stop closes the socket, receive
            // fails silently and the interrupt set by cancel ends the loop.
            while (!isInterrupted()) {
                try {
                    controlSocket.receive(packet);
                } catch (IOException ignored) {
                }
                try {
                    synchronized (this) {
                        wait(150);
                    }
                } catch (InterruptedException e) {
                    CastConsoleLogger.debug("Control thread interrupted, restoring interrupted state");
                    // wait clears the interrupt flag when it throws, so it is set again for the
                    // loop condition.
                    interrupt();
                }
            }

        }
    }

    class TimingThread extends Thread
    {

        private TimingThread()
        {
        }

        public void cancel()
        {
            interrupt();
        }

        @Override
        public void run()
        {
            DatagramPacket datagramPacket = new DatagramPacket(timingBuffer, timingBuffer.length);
            while (!isInterrupted()) {
                try {
                    CastConsoleLogger.debug("Trying to receive timing packet");
                    timingSocket.receive(datagramPacket);
                    CastConsoleLogger.debug("Timing packet received, port: " + datagramPacket.getPort());

                    // Only packets whose first two bytes are 0x80 0xd2 are answered; others are
                    // skipped.
                    if (timingBuffer[0] == (byte) 0x80 && timingBuffer[1] == (byte) 0xd2) {

                        /** Timestamp of the request, put to "originate timestamp" of the reply **/
                        long time = readInt64(timingBuffer, 24);
                        // mangle the data to create a timing reply
                        timingBuffer[1] = (byte) 0xD3;
                        timingBuffer[3] = 0x07;
                        writeInt64(time, timingBuffer, 8);
                        byte[] ntptime = ntpTimestamp();
                        // receive and transmit timestamps
                        System.arraycopy(ntptime, 0, timingBuffer, 16, 8);
                        System.arraycopy(ntptime, 0, timingBuffer, 24, 8);
                        // The reply goes back to the address and port the request came from.
                        int port = datagramPacket.getPort();
                        InetAddress senderIP = datagramPacket.getAddress();
                        CastConsoleLogger.debug("Sending packet to " + senderIP.getHostAddress().toString() + ":" + port);
                        DatagramPacket packet = new DatagramPacket(timingBuffer, timingBuffer.length, senderIP, port);
                        timingSocket.send(packet);
                    }

                } catch (Exception e) {
                    // Any failure, including the socket closed by stop, ends the thread.
                    break;
                }
                try {
                    synchronized (this) {
                        wait(150);
                    }
                } catch (InterruptedException e) {
                    CastConsoleLogger.debug("Timing thread interrupted, restoring interrupted state");
                    interrupt();
                }
            }
        }
    }

    public void setRemoteAddress(InetAddress remoteAddress)
    {
        if (remoteAddress == null) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        } else {
            this.remoteAddress = remoteAddress;
            return;
        }
    }

    public void start(int remoteControlPort, int remoteTimingPort, int mediaType)
    {
        // Ports must be nonzero and differ; the address from setRemoteAddress is passed to
        // CastEndpoint here, so that call comes first.
        if (remoteControlPort == 0 || remoteTimingPort == 0) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (remoteControlPort == remoteTimingPort) {
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
        } else {
            this.remoteControlPort = remoteControlPort;
            this.remoteTimingPort = remoteTimingPort;
            this.mediaType = mediaType;
            sender = new CastEndpoint(remoteAddress, this.mediaType, this);
            // Setting running last lets the sender task's next tick start sending.
            running = true;
            return;
        }
    }

    /**
     * The 20-byte sync packet carries the RTP time of sequenceNumber at offset 4, the current NTP
     * time at 8, and that RTP time plus 88200 at 16; e.g. sequence 126 gives 44352 and 132552.
     */
    public void sendSyncPacket(int sequenceNumber) throws IOException
    {
        byte[] packet = new byte[20];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) 0xd4;
        packet[2] = 0;
        packet[3] = 0x07;
        writeInt32(samplesPerPacket * (sequenceNumber), packet, 4);
        System.arraycopy(ntpTimestamp(), 0, packet, 8, 8);
        writeInt32(samplesPerPacket * (sequenceNumber) + 88200, packet, 16);
        DatagramPacket timingPacket = new DatagramPacket(packet, packet.length, remoteAddress, remoteControlPort);
        controlSocket.send(timingPacket);
    }

    /**
     * Duration in seconds
     *
     * @return duration
     */
    public long getDuration()
    {
        return mDuration;
    }

    public int getProgress()
    {
        return mProgress;
    }

    public void setListener(MultiDeviceStreamController listener)
    {
        this.listener = listener;
    }

    /**
     * put blocks while 1000 packets are queued, so a handler producing faster than the sender task
     * is held back; after stop the queue is null and frames are dropped.
     */
    public void enqueueAudio(byte[] frame)
    {
        if (frame == null || audioQueue == null) {
            return;
        }
        try {
            audioQueue.put(frame);
        } catch (InterruptedException e) {
            CastConsoleLogger.debug("Thread interrupted while feeding audio queue");
            // The interrupt flag is restored so the caller can see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Set Duration in MilliSeconds
     *
     * @param mDuration in MilliSeconds,
     */
    public void setDuration(long mDuration)
    {
        // Integer division: 90500 ms becomes 90 seconds.
        this.mDuration = mDuration / 1000;
    }

    public void setProgress(int mProgress)
    {
        this.mProgress = mProgress;
    }

    public void stop()
    {
        CastConsoleLogger.debug("UDP Session stopped");
        running = false;

        // Order: stop ticks, interrupt the threads, then close the sockets so their blocked
        // receive calls return.
        if (scheduler != null)
            scheduler.shutdownNow();

        if (controlThread != null)
            controlThread.cancel();
        if (timingThread != null)
            timingThread.cancel();

        if (timingSocket != null)
            timingSocket.close();
        if (controlSocket != null)
            controlSocket.close();
        if (sendSocket != null)
            sendSocket.close();

        if (audioQueue != null)
            audioQueue.clear();
        // Nulling the queue makes later enqueueAudio and clearQueue calls do nothing.
        audioQueue = null;
    }
}
