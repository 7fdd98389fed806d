/*
 * The factory builds the generated tutorial component from the app component and a NetworkModule
 * holding the tutorial type; the component then injects a TutorialActivity.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.TutorialActivity;

/**
 * Component of the tutorial screen for one tutorial type.
 */
public interface TypedComponent {
  TutorialActivity injectTutorialActivity(TutorialActivity activity);

  final class TypedComponentFactory {
    public static TypedComponent create(AppComponent appComponent, TutorialPresenter.TutorialType type) {
      return DaggerTutorialComponent.builder()
          .setTutorialModule(new NetworkModule(type))
          .setAppComponent(appComponent)
          .build();
    }
  }
}
