package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

public class BrowserPresenter extends BasePresenter {

    private String deviceId;
    private final DiscoveryService discovery;
    private final EventBus eventBus;
    private final StreamService streamManager;

    @Inject
    public BrowserPresenter(final DiscoveryService discovery, final EventBus eventBus,
            final StreamService streamManager) {

        this.discovery = discovery;
        this.eventBus = eventBus;
        this.streamManager = streamManager;
    }

    @Override
    public void onUnbind(final Object view) {
        unbindView((BrowserView) view);
    }

    @Override
    protected void onBind(final Object view) {
        bindView((BrowserView) view);
    }

    protected void bindView(final BrowserView view) {
        super.onBind(view);
    }

    /**
     * The device id is stored before attaching. Both token methods below use it, so calling them
     * before startBrowsing or after unbindView passes a null id.
     */
    public void startBrowsing(final BrowserActivity view, final String startingFolder, final String deviceId) {
        this.deviceId = deviceId;
        super.attach(view, startingFolder);
    }

    public int getStreamState(@NonNull final StreamToken token) {
        return streamManager.getState(token);
    }

    public void unbindView(final BrowserView view) {
        // Cleared on unbind so a later bind without startBrowsing does not reuse the previous
        // device.
        deviceId = null;

        super.onUnbind(view);
    }

    public StreamToken createStreamToken(final MediaInfo mediaInfo) throws DeviceDisconnectedException {
        return streamManager.createToken(deviceId, mediaInfo);
    }

    /**
     * Uses requireToken instead of createToken and can also throw StreamException.
     */
    public StreamToken createStreamTokenForDevice(final MediaInfo mediaInfo) throws DeviceDisconnectedException, StreamException {
        return streamManager.requireToken(deviceId, mediaInfo);
    }
}
