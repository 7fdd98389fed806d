/*
 * Injector for ChangeDeviceActivity. Its factory builds ChangeDeviceComponent from the app
 * component and an AppModule2 holding the device id.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;

/**
 * Component of the change-device screen.
 */
public interface ChangeDeviceInjector {
  ChangeDeviceActivity inject(ChangeDeviceActivity activity);

  final class Factory {
    public static ChangeDeviceInjector create(AppComponent appComponent, String deviceId) {
      return ChangeDeviceComponent.builder()
          .setAppModule(new AppModule2(deviceId))
          .setAppComponent(appComponent)
          .build();
    }
  }
}
