/*
 * Builds the main menu for the connected device held by the base presenter and turns menu clicks
 * into navigation calls on the MainMenuView. buildMenu adds entries according to the device's
 * supported media types, or disconnects when that set is null. The presenter also starts or queues
 * media on the device through StreamService. checkStreamAvailability reloads the device unless one
 * of its streams has a playable queue. disconnect also posts a BatterySaverAction to each local
 * playback bus when the device has no stream info.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MainMenuPresenter extends ConnectedDevicePresenter {

    private final StreamService streamManager;

    @Inject
    public MainMenuPresenter(final Device device, final StreamService streamManager, final EventBus eventBus) {
        super(device, eventBus);

        this.streamManager = streamManager;
    }

    /**
     * Only the first token whose bus holds a VolumeController sticky event with a non-empty queue
     * decides the result. It is true if findIndex(false) finds an entry or if the state is
     * anything other than STOPPED. Tokens with no bus, no such event or an empty queue are
     * skipped, and the result is false if no token qualifies.
     */
    private boolean hasPlayableQueue(final List<StreamToken> tokens) {
        for (StreamToken token : tokens) {
            final EventBus activeSession = streamManager.getPlaybackServices(token);

            if (activeSession != null) {
                final VolumeController component = activeSession.getStickyEvent(VolumeController.class);

                if (component != null && !component.getQueue().isEmpty()) {
                    int activeIndex = component.findIndex(false);
                    return activeIndex != -1 || PlaybackState.STOPPED != component.getPlaybackState();
                }
            }
        }

        return false;
    }

    private void addMenuItem(@DrawableRes final int iconRes, @StringRes final int titleRes, final View.OnClickListener listener) {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.addItem(iconRes, titleRes, listener);
        }
    }

    /**
     * Maps the DeviceType to an icon and sets it on the view; no name text is set.
     */
    private void showDeviceName(DeviceType deviceName) {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.setDeviceIcon(ImageUtils.getDeviceIcon(deviceName));
        }
    }

    /**
     * Package-private click targets used by the listener classes. onMusicClickedDefault opens
     * photos and onVideoClickedDefault opens videos on the view.
     */
    final void onDisconnectClicked(final View view) {
        disconnect();
    }

    final void onMusicClickedDefault(final View view) {
        openPhotos();
    }

    final void onVideoClickedDefault(final View view) {
        openVideos();
    }

    final void onBrowserClicked(final View view) {
        openBrowser();
    }

    /**
     * True as soon as any token has a playback bus; an empty list gives false.
     */
    private boolean hasStreamTokens(final List<StreamToken> tokens) {
        boolean isActive = false;

        for (StreamToken token : tokens) {
            if (streamManager.getPlaybackServices(token) != null) {
                isActive = true;
                break;
            }
        }

        return isActive;
    }

    private void addServersItem() {
        // The servers entry uses MenuClickListener, which routes its click to onBrowserClicked.
        addMenuItem(R.drawable.selecteddev_sources, R.string.servers, MenuClickListener.create(this));
    }

    private void addMusicItem() {
        addMenuItem(R.drawable.selecteddev_audio, R.string.music, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openMusic();
            }
        });
    }

    private void addPhotosItem() {
        addMenuItem(R.drawable.selecteddev_photo, R.string.photos, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openPhotoList();
            }
        });
    }

    private void addVideosItem() {
        addMenuItem(R.drawable.selecteddev_video, R.string.videos, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openVideoList();
            }
        });
    }

    private void addBrowserItem() {
        addMenuItem(R.drawable.selecteddev_browser, R.string.browser, BrowserClickListener.create(this));
    }

    private void addOnlineItem() {
        addMenuItem(R.drawable.selecteddev_cloud, R.string.online, OnlineClickListener.create(this));
    }

    private void addDisconnectItem() {
        addMenuItem(R.drawable.selecteddev_disconnect, R.string.disconnect, DisconnectClickListener.create(this));
    }

    private void openBrowser() {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.showBrowser();
        }
    }

    private void openVideos() {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.showVideos();
        }
    }

    private void openPhotos() {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.showPhotos();
        }
    }

    private void openMusic() {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.showMusic();
        }
    }

    private void openVideoList() {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.showVideoList();
        }
    }

    private void openPhotoList() {
        final MainMenuView view = (MainMenuView) getView();

        if (view != null) {
            view.showPhotoList();
        }
    }

    @Override
    public void onUnbind(final Object view) {
        unbindView((MainMenuView) view);
    }

    @Override
    protected void onBind(final Object view) {
        bindView((MainMenuView) view);
    }

    @Override
    public void detachView(final PlayerView view) {
        unbindView((MainMenuView) view);
    }

    @Override
    protected void attachViewBase(final PlayerView view) {
        bindView((MainMenuView) view);
    }

    /**
     * The base attach runs first so that getView returns the view before the device icon is set.
     */
    protected void bindView(final MainMenuView view) {
        super.attachViewBase(view);

        showDeviceName(deviceInfo.getStreamInfo());
    }

    public void unbindView(final MainMenuView view) {
        super.detachView(view);
    }

    /**
     * Returns the size of the queue that StreamService holds for the token.
     */
    public int getStreamState(@NonNull final StreamToken token) {
        return streamManager.getQueueSize(token);
    }

    public StreamToken createStreamToken(final MediaInfo mediaInfo) throws DeviceDisconnectedException {
        return streamManager.playStream(deviceInfo.getDeviceId(), mediaInfo);
    }

    public StreamToken createStreamTokenForDevice(final MediaInfo mediaInfo) throws DeviceDisconnectedException, StreamException {
        return streamManager.queueMedia(deviceInfo.getDeviceId(), mediaInfo);
    }

    /**
     * Builds a token without calling StreamService, so no stream is started or queued.
     */
    public StreamToken createTokenForMedia(final MediaInfo mediaInfo) {
        return StreamToken.fromDeviceId(deviceInfo.getDeviceId(), mediaInfo.getMediaType());
    }

    /**
     * Runs the base disconnect first. When the device has no stream info, every media type's local
     * playback bus that exists receives a BatterySaverAction carrying that bus.
     */
    @Override
    public void disconnect() {
        super.disconnect();

        if (deviceInfo.getStreamInfo() == null) {
            for (MediaType2 mediaType : MediaType2.values()) {
                StreamToken token = StreamToken.fromDeviceId("LOCAL_DEVICE_ID", mediaType);
                EventBus stream = streamManager.getPlaybackServices(token);

                if (stream != null) {
                    stream.post(new BatterySaverAction(stream));
                }
            }
        }
    }

    /**
     * Entries are added in a fixed order: servers, music, photos, videos, disconnect, online,
     * browser. A non-local device that supports only AUDIO gets servers, music, disconnect and
     * browser. Online appears only with VIDEO support, and the local device never gets the browser
     * entry.
     */
    public void buildMenu() {
        if (deviceInfo.getSupportedMediaTypes() == null) {
            disconnect();

        } else {

            addServersItem();

            if (deviceInfo.getSupportedMediaTypes().contains(MediaType2.AUDIO)) {
                addMusicItem();
            }
            if (deviceInfo.getSupportedMediaTypes().contains(MediaType2.IMAGE)) {
                addPhotosItem();
            }
            if (deviceInfo.getSupportedMediaTypes().contains(MediaType2.VIDEO)) {
                addVideosItem();
            }

            addDisconnectItem();

            if (deviceInfo.getSupportedMediaTypes().contains(MediaType2.VIDEO)) {
                addOnlineItem();
            }

            if (!"LOCAL_DEVICE_ID".equals(deviceInfo.getDeviceId())) {
                addBrowserItem();
            }
        }
    }

    /**
     * Reloads the device unless one of its streams has an active session with a playable queue.
     */
    public void checkStreamAvailability() {
        // Collects one token for each media type for which fromDeviceId returns non-null. A true
        // hasPlayableQueue already implies a playback bus, so the reload depends on the queue
        // check.
        final List<StreamToken> tokens = new ArrayList<>();

        for (MediaType2 mediaType : MediaType2.values()) {
            final String deviceId = deviceInfo.getDeviceId();

            if (StreamToken.fromDeviceId(deviceId, mediaType) != null) {
                tokens.add(StreamToken.fromDeviceId(deviceId, mediaType));
            }
        }

        if (!hasStreamTokens(tokens) || !hasPlayableQueue(tokens)) {
            deviceInfo.reloadDevice();
        }
    }
}
