/*
 * Wires the tutorial activity through a chain of three providers. The application comes from the
 * app component; a cached tutorial presenter is built from the network module and the application;
 * a cached icon list presenter is built from the module and that tutorial presenter. Only the icon
 * list presenter reaches the activity injector, so the tutorial presenter is reached only through
 * it. Both presenters exist once per component.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.TutorialActivity;

import javax.inject.Provider;

public final class DaggerTutorialComponent implements TypedComponent {
  private Provider<AllConnectApplication> application;

  private Provider<TutorialPresenter> tutorialPreferences;

  private Provider<IconListPresenter> tutorialRepository;

  private MembersInjector<TutorialActivity> tutorialActivityInjector;

  private DaggerTutorialComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.application =
        new Factory_AppComponent_getApplication(
          builder.appComponent);
       // Cached, so the icon list presenter and any later request through this provider share one
       // tutorial presenter.
       this.tutorialPreferences =
        DoubleCheck.provider(
            NetworkModuleTutorialPresenterFactory.create(
              builder.tutorialModule, application));
       // Must follow the tutorial presenter line because it takes that provider as input.
       this.tutorialRepository =
        DoubleCheck.provider(
            NetworkModuleIconListPresenterFactory.create(
              builder.tutorialModule, tutorialPreferences));
       this.tutorialActivityInjector =
        TutorialActivityMembersInjector.create(
          tutorialRepository);
  }

  @Override
  public TutorialActivity injectTutorialActivity(TutorialActivity tutorialActivity) {
    tutorialActivityInjector.injectMembers(tutorialActivity);
    return tutorialActivity;
  }

  public static final class Builder {
    private AppComponent appComponent;
    private NetworkModule tutorialModule;
    
    private Builder() {  
    }
    
    /**
     * Both inputs are required. The network module is checked first, so with neither set the error
     * names NetworkModule; the setters reject null with checkNotNull.
     */
    public TypedComponent build() {
      if (tutorialModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerTutorialComponent(this);
    }
    
    public Builder setTutorialModule(NetworkModule tutorialModule) {
      this.tutorialModule = Preconditions.checkNotNull(tutorialModule);
      return this;
    }
    
    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  
  private static class Factory_AppComponent_getApplication implements Factory<AllConnectApplication> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getApplication(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public AllConnectApplication get() {  
      return Preconditions.checkNotNull(
              appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
