/*
 * Dagger module for one media channel. It holds the source type, a device id, an optional token
 * and an AppComponent, and uses them to build the directory browser, device connector and
 * presenters that the channel's provider factories request.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class ChannelModule {
    private final MediaSource type;
    private String deviceId, token;
    private final AppComponent settings;

    public ChannelModule(MediaSource type, String deviceId, AppComponent settings) {
        this.type = type;
        this.deviceId = deviceId;
        // The three-argument form leaves the token null; only the DMS branch of
        // provideDirectoryBrowser reads it.
        this.token = null;
        this.settings = settings;
    }

    public ChannelModule(MediaSource type, String deviceId, String token, AppComponent settings) {
        this.type = type;
        this.deviceId = deviceId;
        this.token = token;
        this.settings = settings;
    }

    /**
     * Picks the browser by source type with reference comparison on the enum. DMS gets the token,
     * DROPBOX gets the application from the component, and any other value, including null, falls
     * back to LocalBrowser.
     */
    DirectoryBrowser provideDirectoryBrowser(MediaRepository mediaRepository, DeviceListenerRegistry deviceListenerRegistry) {
        if (MediaSource.DMS == type) {
            return new DmsMediaSource(deviceListenerRegistry, mediaRepository, token);
        } else if (MediaSource.DROPBOX == type) {
            return new DropboxMediaSource(mediaRepository, settings.getApplication());
        } else {
            return new LocalBrowser(mediaRepository);
        }
    }

    BrowsePresenter provideBrowsePresenter(DirectoryBrowser directoryBrowser, StreamService streamService, Device device, EventBus batterySaver) {
        return new BrowsePresenter(directoryBrowser, deviceId, streamService, device, batterySaver);
    }

    Device provideDevice(DeviceListenerRegistry deviceListenerRegistry) {
        return new DeviceConnector(deviceListenerRegistry, deviceId);
    }

    SearchPresenter2 provideSearchPresenter(DirectoryBrowser directoryBrowser, StreamService streamService, Device device, EventBus batterySaver) {
        return new MediaSearchPresenter(directoryBrowser, device, streamService, deviceId, batterySaver);
    }
}
