/*
 * Injection component for one device's screen. It injects DeviceActivity and inherits three
 * fragment and dialog interfaces. Factory builds a new component on every call, with a
 * ConnectionModule holding the device id, so each device id gets its own graph.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.DeviceActivity;
import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

/**
 * Component of a device's main menu screen.
 */
public interface DeviceInjector extends DmsSelectionDialog.Component, BatterySaveModeFragment.BatterySaveModeInjector, MiniPlayerFragment.FragmentComponent {
  DeviceActivity inject(DeviceActivity activity);

  final class Factory {
    public static DeviceInjector create(AppComponent appComponent, String deviceId) {
      return DeviceComponent.builder()
          .setDeviceModule(new ConnectionModule(deviceId))
          .setAppComponent(appComponent)
          .build();
    }
  }
}
