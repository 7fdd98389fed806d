/*
 * Injects the full-screen player activity and its battery-save fragment for one stream.
 * Factory.create builds a DevicesInjector from the app component. It then opens this subcomponent
 * with a FullScreenPlayerModule that holds the token, so the player's presenter is bound to that
 * stream.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

/**
 * Subcomponent of DevicesInjector for the full-screen player of one stream.
 */
public interface FullScreenPlayerSubcomponent extends BatterySaveModeFragment.BatterySaveModeInjector {
  FullScreenPlayerActivity inject(FullScreenPlayerActivity activity);

  final class Factory {
    public static FullScreenPlayerSubcomponent create(AppComponent appComponent, StreamToken token) {
      return DevicesInjector.Factory.create(appComponent).fullScreenPlayerSubcomponent(new FullScreenPlayerModule(token));
    }
  }
}
