/*
 * Injects the local video player activity. Factory.create builds its component from the app
 * component alone.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public interface LocalVideoPlayerInjector {
    LocalVideoPlayerActivity inject(LocalVideoPlayerActivity activity);

    final class Factory {
        public static LocalVideoPlayerInjector create(AppComponent appComponent) {
            return LocalVideoPlayerComponent.builder().setAppComponent(appComponent).build();
        }
    }
}
