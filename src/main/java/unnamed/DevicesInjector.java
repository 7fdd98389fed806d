/*
 * Injection component for the devices screen. It injects DevicesActivity, inherits URL-parsing and
 * battery-save injection methods, and creates photo-player and full-screen-player subcomponents
 * from their modules. Factory builds a new instance from the app component on each call.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.DevicesActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

/**
 * Component of the devices screen, parent of the photo player and full-screen player components.
 */
public interface DevicesInjector extends UrlParsingDialog.UrlParsingComponent, BatterySaveModeFragment.BatterySaveModeInjector {
  DevicesActivity inject(DevicesActivity activity);

  PhotoPlayerComponent photoPlayerComponent(PhotoPlayerModule photoPlayerModule);

  FullScreenPlayerSubcomponent fullScreenPlayerSubcomponent(FullScreenPlayerModule fullScreenPlayerModule);

  final class Factory {
    public static DevicesInjector create(AppComponent appComponent) {
      return DevicesComponent.builder()
          .setAppComponent(appComponent)
          .build();
    }
  }
}
