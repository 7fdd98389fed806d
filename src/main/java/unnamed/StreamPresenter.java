/*
 * Base for presenters tied to one running stream, named by streamToken, on a device looked up
 * through deviceManager. Attaching clears any sticky ActivityStoppedEvent and posts a device
 * event. If the stream's device is found and connected, it then installs the connection listener
 * and registers on the stream's own bus and the main bus; otherwise it reports the device as
 * disconnected and detaches. Detaching removes the listener, unregisters from both buses and posts
 * a sticky ActivityStoppedEvent. Start, stop and unavailable events that match the same token
 * re-register or tell the view the stream is gone.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;

public abstract class StreamPresenter<V extends BaseView> extends BasePresenter {

    protected final DeviceDiscovery deviceManager;

    protected final EventBus eventBus;

    protected final StreamService queueManager;

    /**
     * Fetched from the stream service on attach and on stream start; it is null when the service
     * has no bus for the token.
     */
    protected EventBus streamEventBus;

    /**
     * True from onViewAttached until onViewDetached, and visible to subclasses.
     */
    protected boolean attached = false;

    /**
     * Identifies both the stream and its device; incoming stream events are matched against it
     * with equals.
     */
    protected StreamToken streamToken;

    private final ConnectionRegistry connectionListener = new ConnectionRegistry() {

        // Only onError, onConnected and onConnectionIssue reach the view from this listener.
        @Override
        public void onError(Device2 device, CacheException exception) {
            // Errors are shown as a disconnect of the reporting device, with no check against the
            // stream's device.
            onDeviceDisconnected(device.getDeviceId());
        }

        @Override
        public void onConnected(Device2 device) {
            onDeviceConnected(device.getDeviceId());

        }

        @Override
        public void onDisconnected(Device2 device) {

        }

        @Override
        public void onConnectionIssue(Device2 device, int reason) {
            onDeviceDisconnected(device.getDeviceId());
        }
    };

    public StreamPresenter(DeviceDiscovery deviceManager, EventBus eventBus,
                           StreamService queueManager, StreamToken streamToken) {

        this.deviceManager = deviceManager;
        this.eventBus = eventBus;
        this.queueManager = queueManager;
        this.streamToken = streamToken;
    }

    private void waitForDevice(String deviceId) {

        // The device is looked up again here, so if it dropped since the caller's check, the view
        // hears of a disconnect instead of a listener being installed.
        final Device2 deviceInfo = deviceManager.findDevice(deviceId);
        if(deviceInfo != null && deviceInfo.isConnected()) {
            deviceManager.setConnectListener(connectionListener);
        } else {
            onDeviceDisconnected(deviceId);
        }
    }

    private void onDeviceConnected(String deviceId) {

        final BaseView view = (BaseView) getView();
        // Only a connect of this stream's own device reaches the view.
        if(view != null && deviceId.equals(streamToken.getDeviceId())) {
            view.showDeviceConnected(deviceId);
        }
    }

    protected void onDeviceDisconnected(String deviceId) {

        final BaseView view = (BaseView) getView();
        // Unlike onDeviceConnected, this does not filter by device, so a disconnect reported for
        // any device is shown.
        if(view != null) {
            view.showDeviceDisconnected(deviceId);
        }
    }

    private void postDeviceEvent() {
        eventBus.post(new DeviceEvent(streamToken.getDeviceId()));
    }

    private void removeDeviceListener() {
        deviceManager.removeListener(connectionListener);
    }

    private void removeStickyStopEvent() {
        final ActivityStoppedEvent stoppedEvent = eventBus.getStickyEvent(ActivityStoppedEvent.class);
        if(stoppedEvent != null) {
            Logger.debug("ActivityStoppedEvent(deviceInfo=%s, activity=%s)", stoppedEvent.getDeviceId(), stoppedEvent.getActivity());
            eventBus.removeStickyEvent(stoppedEvent);
        }
    }

    private void registerStreamBus() {

        streamEventBus = queueManager.getPlaybackServices(streamToken);
        // A null bus means the stream is gone, and the view is told so. The isRegistered check
        // avoids a second registration, which the event bus rejects. registerSticky also delivers
        // the latest sticky events right away.
        if (streamEventBus == null) {
            onStreamUnavailable();
        } else if(!streamEventBus.isRegistered(this)) {
            streamEventBus.registerSticky(this);
        }
    }

    private void onStreamUnavailable() {

        final BaseView view = (BaseView) getView();
        if (view != null) {
            view.showStreamUnavailable();
        }
    }

    @Override
    public void detachView(Object view) {
        onViewDetached((V) view);
    }

    @Override
    protected void attachView(Object view) {
        onViewAttached((V) view);
    }

    /**
     * Add logging, register on EventBus and stream EventBus. Also handle unavailable device or stream.
     */
    protected void onViewAttached(V view) {

        super.attachView(view);
        attached = true;

        // The previous screen's sticky stop event is cleared before the new device event goes out.
        removeStickyStopEvent();
        postDeviceEvent();

        final String deviceId = streamToken.getDeviceId();
        // If the device is missing or disconnected, detach() is called and no bus registration is
        // made.
        final Device2 deviceInfo = deviceManager.findDevice(deviceId);
        if (deviceInfo != null && deviceInfo.isConnected()) {

            waitForDevice(deviceId);
            registerStreamBus();

            if(!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            onDeviceDisconnected(deviceId);
            detach();
        }
    }

    public void onViewDetached(V view) {

        attached = false;

        removeDeviceListener();

        // The bus reference is dropped only when this presenter was registered on it; otherwise it
        // stays until the next registerStreamBus replaces it.
        if (streamEventBus != null && streamEventBus.isRegistered(this)) {
            streamEventBus.unregister(this);
            streamEventBus = null;
        }

        Logger.debug("postSticky(new ActivityStoppedEvent(deviceInfo=%s, activity=%s))", streamToken.getDeviceId(), getTag());
        // Posted as sticky, so a later attach can find it and remove it through
        // removeStickyStopEvent.
        eventBus.postSticky(new ActivityStoppedEvent(getTag(), streamToken.getDeviceId()));

        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        super.detachView(view);
    }

    /**
     * Registers on the stream bus again when the stream of this presenter starts.
     *
     * @param event StreamStartEvent
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(StreamStartEvent event) {
        // A restarted stream is looked up again by the same token, and registration is skipped if
        // this presenter is already on that bus.
        if (event.getStreamToken().equals(streamToken)) {
            registerStreamBus();
        }
    }

    /**
     * Tells the view that the stream is unavailable when the stream of this presenter stops.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(StreamStopEvent event) {
        if (event.getStreamToken().equals(streamToken)) {
            onStreamUnavailable();
        }
    }

    /**
     * Tells the view that the stream is unavailable when the stream of this presenter is closed.
     */
    public void onEventMainThread(StreamUnavailableEvent event) {
        // This event exposes its token through getToken, not getStreamToken, but it is matched the
        // same way.
        if (event.getToken().equals(streamToken)) {
            onStreamUnavailable();
        }
    }

    public DeviceType getDeviceType() throws DeviceDisconnectedException {
        final Device2 deviceInfo = deviceManager.findDevice(streamToken.getDeviceId());
        // A device that can no longer be found is reported as a DeviceDisconnectedException
        // instead of a null result.
        if( deviceInfo == null) {
            throw new DeviceDisconnectedException("getDeviceType (deviceInfo is null)");
        }
        return deviceInfo.getDeviceType();
    }

}
