package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Base presenter for a view that displays a device. It adds an event bus to the
 * BasePresenter and tells the view about the connection state of the device.
 *
 * @param <V> V extends a PlayerView
 */
public abstract class ConnectedDevicePresenter<V extends PlayerView> extends BasePresenter {

    /**
     * This listener is set only when the device was not ready at attach, or through setPassword.
     * Callbacks for other devices are ignored, except authentication errors.
     */
    private final ConnectionRegistry connectionListener = new ConnectionRegistry() {
        @Override
        public void onConnectionIssue(Device2 device, int reason) {
            notifyConnectionError(device);
        }

        @Override
        public void onError(Device2 device, CacheException exception) {
            // An authentication error asks the view for credentials whatever device it came from.
            // Other errors go through the device id check.
            if(exception.getErrorCode() == ErrorCode2.AUTHENTICATION_REQUIRED) {
                onAuthenticationRequired();
            } else {
                notifyConnectionError(device);
            }
        }

        @Override
        public void onConnected(Device2 device) {
            onDeviceConnected(device);
        }

        @Override
        public void onDisconnected(Device2 device) {
            onDeviceDisconnected(device);
        }
    };

    /**
     * The device shown by this presenter.
     */
    protected final Device deviceInfo;

    /**
     * Eventbus for posting events
     */
    protected final EventBus eventBus;

    /**
     * Constructor that initializes all the required dependencies.
     */
    public ConnectedDevicePresenter(Device deviceInfo, EventBus eventBus) {
        this.deviceInfo = deviceInfo;
        this.eventBus = eventBus;
    }

    private void notifyConnectionError(Device2 device) {
        final PlayerView view = (PlayerView) getView();
        // Only the device shown by this presenter reaches the view; events for other devices are
        // dropped.
        if(view != null && device.getDeviceId().equals(deviceInfo.getDeviceId())) {
            view.showConnectionError();
        }
    }

    /**
     * Called from connection listener on successful device connection.
     * Notify the view if it shows this device so a connected message can be shown
     * to the user.
     *
     * @param device the connected device
     */
    private void onDeviceConnected(final Device2 device) {
        final PlayerView view = (PlayerView) getView();
        if (view != null && device.getDeviceId().equals(deviceInfo.getDeviceId())) {
            view.showConnected();
        }
    }

    /**
     * Called from connection listener when a device disconnects.
     * Notify the view if it shows this device so a disconnected message can be shown
     * to the user.
     *
     * @param device the disconnected device
     */
    private void onDeviceDisconnected(final Device2 device) {
        final PlayerView view = (PlayerView) getView();
        if (view != null && device.getDeviceId().equals(deviceInfo.getDeviceId())) {
            view.showDisconnected();
        }
    }

    /**
     * The device is connected and ready, notify the view.
     */
    private void onDeviceReady() {
        final PlayerView view = (PlayerView) getView();
        if (view != null) {
            view.showDeviceReady();
        }
    }

    /**
     * Called when the device requires authentication
     */
    private void onAuthenticationRequired() {
        final PlayerView view = (PlayerView) getView();
        if(view != null) {
            view.showAuthenticationRequired();
        }
    }

    /**
     * Releases the device.
     */
    private void releaseDevice() {
        deviceInfo.release();
    }

    @Override
    public void detachView(Object view) {
        onViewDetached((V) view);
    }

    @Override
    protected void attachView(Object view) {
        onViewAttached((V) view);
    }

    public void detachView(V view) {
        onViewDetached(view);
    }

    protected void attachViewBase(V view) {
        onViewAttached(view);
    }

    public void onViewDetached(V view) {

        // The device is released first, then a sticky stop event carrying its id is posted.
        // removeStickyStopEvent clears it on the next attach.
        releaseDevice();

        Logger.debug("postSticky(new ActivityStoppedEvent(deviceInfo=%s, activity=%s))", deviceInfo.getDeviceInfo(), getTag());
        eventBus.postSticky(new ActivityStoppedEvent(getTag(), deviceInfo.getDeviceId()));

        super.detachView(view);
    }

    /**
     * Attach the view. If the device is connected and ready, call onDeviceReady,
     * otherwise add a connectionListener. Then remove the sticky stop event and post a device event.
     */
    protected void onViewAttached(V view) {

        super.attachView(view);

        // A ready device is reported at once. Otherwise the listener waits for a connect,
        // authentication or error callback.
        if (deviceInfo.isConnected() && !deviceInfo.isAuthenticationRequired() && ! deviceInfo.isBusy()) {
            onDeviceReady();
        } else {
            deviceInfo.setConnectListener(connectionListener);
        }

        removeStickyStopEvent();

        postDeviceEvent();
    }

    @Nullable
    public String getDeviceId() {
        return deviceInfo.getDeviceId();
    }

    public String getDeviceName(){
        // TextUtils.isEmpty covers both null and "", so callers always get a non-null name.
        return TextUtils.isEmpty(deviceInfo.getDeviceName())?"":deviceInfo.getDeviceName();
    }

    public void setPassword(String password) {
        // The same listener is passed, so the login result arrives through the callbacks above.
        deviceInfo.setPassword(password, connectionListener);
    }

    protected void removeStickyStopEvent() {
        final ActivityStoppedEvent stoppedEvent = eventBus.getStickyEvent(ActivityStoppedEvent.class);
        if( stoppedEvent != null) {
            Logger.debug("ActivityStoppedEvent(deviceInfo=%s, activity=%s)", stoppedEvent.getDeviceId(), stoppedEvent.getActivity());
            eventBus.removeStickyEvent(stoppedEvent);
        }
    }

    public void postDeviceEvent() {
        eventBus.post(new DeviceEvent(getDeviceId()));
    }

    /**
     * Notify the view that the selected device is no longer available.
     */
    protected void onDeviceUnavailable() {
        PlayerView view = (PlayerView) getView();
        if (view != null) {
            view.showDeviceUnavailable();
        }
    }

    public void disconnect() {
        // The view is told before the device disconnects.
        onDeviceUnavailable();
        deviceInfo.disconnect();
    }

    public boolean isDeviceBusy() {
        return deviceInfo.isBusy();
    }
}
