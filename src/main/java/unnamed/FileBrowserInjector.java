/*
 * Builds the file browser's injector for one device and source. createDms passes a ChannelModule
 * with source DMS, the device id and the media server id. createDropbox passes one with source
 * DROPBOX and only the device id. Both attach the app component. The interface extends the
 * fragments' injector interfaces, so one component can inject the activity and both its browser
 * and search fragments.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;
import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;

/**
 * Component of the file browser screen, for a media server or Dropbox.
 */
public interface FileBrowserInjector extends FileBrowserFragment.FileBrowserInjector, SearchListFragment.Injector {
  FileBrowserActivity inject(FileBrowserActivity activity);

  final class Factory {
    public static FileBrowserInjector createDms(AppComponent appComponent, String deviceId, String dmsId) {
      return FileBrowserComponent.builder()
          .setChannelModule(new ChannelModule(MediaSource.DMS, deviceId, dmsId, appComponent))
          .setAppComponent(appComponent)
          .build();
    }

    public static FileBrowserInjector createDropbox(AppComponent appComponent, String deviceId) {
      return FileBrowserComponent.builder()
          .setChannelModule(new ChannelModule(MediaSource.DROPBOX, deviceId, appComponent))
          .setAppComponent(appComponent)
          .build();
    }
  }
}
