/*
 * Session with one receiver that carries JSON messages over a socket and routes them to a
 * MediaController. connect opens a RokuClient on port 54321 for Roku devices, or after a
 * one-second Timer delay a WebSocketClient on port 8095 for others, both to the host of url and
 * with this object as their ClientListener. Results reach the ConnectionListener as deviceAdded or
 * as deviceRemoved with code 2. selectProtocol with version 1 has to run before messages arrive,
 * since onMessage hands them to the controller it creates over the current socket. Identity comes
 * from the target service's hashCode.
 */
package unnamed;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 继承BaseDevice，实现ClientListener接口
 */
public class AirPlaySession extends BaseDevice implements ClientListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Volatile because the Timer thread assigns it.
     */
    private volatile MessageClient socket;

    /**
     * Stops a second WebSocket connect from being scheduled while one waits on the Timer; cleared
     * in the task's finally block.
     */
    private volatile boolean connectPending;

    private ConnectionListener connectionListener;
    private MediaController mediaController;

    /**
     * Basis for getID and hashCode.
     */
    private Connectable<?, ?, ?> target;

    private URL url;

    /**
     * Passed to the ConnectionListener callbacks; null until setDevice is called.
     */
    private Device2 device;

    /*********************
     * Constructors
     *********************/

    public AirPlaySession(Connectable<?, ?, ?> service, URL url,
                          DeviceType deviceType) {
        if (service == null) {
            throw new CastRuntimeException(ErrorCode2.INVALID_ARGUMENTS);
        }
        this.target = service;
        this.url = url;
        this.deviceType = deviceType;
    }

    /**************
     * Public Api
     **************/
    public static boolean isTvDevice(Device2 device) {

        DeviceType deviceType = device.getDeviceType();
        // Only FIRETV, ALLCONNECT_RECEIVER and ROKU count as TV devices.
        switch (deviceType) {
            case FIRETV:
            case ALLCONNECT_RECEIVER:
            case ROKU:
                return true;
            default:
                return false;
        }

    }

    public void setDevice(Device2 device) {
        this.device = device;
    }


    public URL getUrl() {
        return url;
    }

    public MessageClient getSocket() {
        return socket;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public synchronized void connect(final ConnectionListener listener) {
        this.connectionListener = listener;

        // The Roku path connects at once on the calling thread and does not check the pending flag
        // or an existing connection.
        if (deviceType == DeviceType.ROKU) {
            try {
                socket = new RokuClient(InetAddress.getByName(url.getHost()), 54321, this);
                socket.connect();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                listener.deviceRemoved(device, 2);
            }


        } else {
            // Skips when a connect is already waiting or the socket is connected.
            if (!connectPending && (socket == null || !socket.isConnected())) {
                connectPending = true;
                // A new Timer per attempt, cancelled in finally so its thread ends after the
                // single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            socket = new WebSocketClient(InetAddress.getByName(url.getHost()), 8095, AirPlaySession.this);
                            Logger.info("Calling socket client connect");
                            socket.connect();
                        } catch (UnknownHostException e) {
                            Logger.error("Error: " + e.getMessage());
                            listener.deviceRemoved(device, 2);
                        } catch (URISyntaxException e) {
                            Logger.error("Error: " + e.getMessage());
                            listener.deviceRemoved(device, 2);
                        } finally {
                            connectPending = false;
                            timer.cancel();
                        }
                    }
                }, (long) 1 * 1000);
            }

        }
    }


    public void disconnect() {

        // Only a connected socket is closed; the reference is kept.
        if (socket != null && socket.isConnected()) {
            socket.disconnect();
        }

    }


    @Override
    public void selectProtocol(int version) {

        // The controller keeps the socket current at this call; after a reconnect, selectProtocol
        // has to run again to bind the new one.
        if (version == 1) {
            mediaController = new AirPlayMediaController(socket);
        } else {
            throw new CastRuntimeException(ProtocolErrorCode.VERSION_NOT_IMPLEMENTED);
        }
    }


    /*********************
     * Object Methods
     *********************/
    @Override
    public boolean equals(Object obj) {

        // Equal when both are sessions of the same device type with the same ID, which keeps
        // equals in line with hashCode.
        if (obj != null && obj instanceof AirPlaySession && ((BaseDevice) obj).getDeviceType() != null
                && ((BaseDevice) obj).getDeviceType().equals(deviceType)) {

            AirPlaySession device = (AirPlaySession) obj;
            return getID().equals(device.getID());
        }

        return false;
    }


    @Override
    public void onMessage(String message) {
        Logger.info("Message received: " + message);
        mediaController.handleMessage(message);
    }

    @Override
    public String getID() {
        // The target's hashCode in decimal, for example 42 becomes "42".
        return Integer.toString(target.hashCode());
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public void onError(int code, String reason) {
        // Every client error is reported as a removal with code 2, the same code used for connect
        // failures.
        connectionListener.deviceRemoved(device, 2);
    }

    @Override
    public void onConnected() {
        connectionListener.deviceAdded(device);
    }

    @Override
    public Set<MediaType2> getProtocols() {
        // A new set on each call, so callers may change it freely.
        Set<MediaType2> mediaTypes = new HashSet<>();
        mediaTypes.add(MediaType2.VIDEO);
        mediaTypes.add(MediaType2.AUDIO);
        mediaTypes.add(MediaType2.IMAGE);
        return mediaTypes;
    }
}
