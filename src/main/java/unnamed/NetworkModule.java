/*
 * Builds presenters for injection: createTutorialPresenter combines the tutorial type given at
 * construction with the application, and createIconListPresenter wraps an existing
 * TutorialPresenter.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

public class NetworkModule {

  private final TutorialPresenter.TutorialType subcomponentBuilder;


    public NetworkModule(TutorialPresenter.TutorialType subcomponentBuilder) {
      this.subcomponentBuilder = subcomponentBuilder;
    }


    IconListPresenter createIconListPresenter(TutorialPresenter tutorialPresenter) {
    return new IconListPresenter(tutorialPresenter);
  }

  TutorialPresenter createTutorialPresenter(AllConnectApplication app) {
    return new TutorialPresenter(subcomponentBuilder,app);
  }
}
