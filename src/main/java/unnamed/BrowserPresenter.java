/*
 * Keeps the device id passed to startBrowsing and uses it to start or queue media through
 * StreamService while a browser view is bound. Both stream-token methods read the stored id, so
 * startBrowsing must run before them, and unbindView resets the id to null. Binding and unbinding
 * pass through bindView and unbindView, which delegate to the base presenter.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

public class BrowserPresenter extends BasePresenter {

    private String deviceId;
    private final BrowserSource discovery;
    private final EventBus eventBus;
    private final StreamService streamManager;

    @Inject
    public BrowserPresenter(final BrowserSource discovery, final EventBus eventBus,
            final StreamService streamManager) {

        this.discovery = discovery;
        this.eventBus = eventBus;
        this.streamManager = streamManager;
    }

    @Override
    public void onUnbind(final Object view) {
        unbindView(view);
    }

    @Override
    protected void onBind(final Object view) {
        bindView(view);
    }

    protected void bindView(final Object view) {
        super.onBind(view);
    }

    public void startBrowsing(final BrowserActivity view, final String startingFolder, final String deviceId) {
        // Stored before the base attach. The two stream-token methods read this field, so calling
        // them before startBrowsing passes a null id.
        this.deviceId = deviceId;
        super.attach(view, startingFolder);
    }

    /**
     * Returns the size of the queue that StreamService holds for the token.
     */
    public int getStreamState(@NonNull final StreamToken token) {
        return streamManager.getQueueSize(token);
    }

    public void unbindView(final Object view) {
        // Cleared so that a later stream call cannot reuse the id of the device from the previous
        // session.
        deviceId = null;

        super.onUnbind(view);
    }

    public StreamToken createStreamToken(final MediaInfo mediaInfo) throws DeviceDisconnectedException {
        return streamManager.playStream(deviceId, mediaInfo);
    }

    public StreamToken createStreamTokenForDevice(final MediaInfo mediaInfo) throws DeviceDisconnectedException, StreamException {
        return streamManager.queueMedia(deviceId, mediaInfo);
    }
}
