/*
 * Injector for the photo player activity and the battery-save fragment, tied to one stream.
 * Factory builds the device injector from the app component and derives this subcomponent from it,
 * using a module that holds the token.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

/**
 * Subcomponent of DevicesInjector for one photo stream.
 */
public interface PhotoPlayerComponent extends BatterySaveModeFragment.BatterySaveModeInjector {
  PhotoPlayerActivity inject(PhotoPlayerActivity activity);

  final class Factory {
    public static PhotoPlayerComponent create(AppComponent appComponent, StreamToken token) {
      return DevicesInjector.Factory.create(appComponent).photoPlayerComponent(new PhotoPlayerModule(token));
    }
  }
}
