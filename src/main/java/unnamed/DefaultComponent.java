/*
 * Injection component for the subtitle screens. It gets the injection methods of four fragment
 * interfaces, adds one for SubtitlesActivity, and is built only through ComponentFactory from the
 * application component.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.SubtitlesActivity;
import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;
import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;
import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;
import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;

/**
 * The component of the subtitle screens, held by ComponentFragment.
 */
public interface DefaultComponent extends ChooseSubtitlesFragment.ChooseSubtitlesInjector,
        SelectSubtitleFragment.Injector, OpenSubtitleLoginFragment.LoginComponent,
        QuickSuggestFragment.QuickSuggestComponent {

    /**
     * Dagger members injection: fills the activity's injected fields and hands back the same
     * instance.
     */
    SubtitlesActivity injectSubtitlesActivity(SubtitlesActivity subtitlesActivity);

    final class ComponentFactory {
        private ComponentFactory() {
        }

        public static DefaultComponent create(AppComponent appComponent) {
            // Every call builds a new component, so objects scoped to it are not shared between
            // calls.
            return DaggerSubtitlesComponent.builder().setAppComponent(appComponent).build();
        }
    }
}
