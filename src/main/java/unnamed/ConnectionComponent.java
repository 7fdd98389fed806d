/*
 * Injector for BrowserActivity that also serves as the url-parsing and battery-save-mode
 * injectors. Its factory builds BrowserComponent from the app component alone.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

/**
 * Component of the web browser screen.
 */
public interface ConnectionComponent extends UrlParsingDialog.UrlParsingComponent, BatterySaveModeFragment.BatterySaveModeInjector {
  BrowserActivity inject(BrowserActivity activity);

  final class Factory {
    public static ConnectionComponent create(AppComponent appComponent) {
      return BrowserComponent.newBuilder()
          .setAppComponent(appComponent)
          .build();
    }
  }
}
