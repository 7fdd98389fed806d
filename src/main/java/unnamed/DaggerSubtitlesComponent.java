/*
 * Wires the subtitle screens. From the app component it takes only the application; from the
 * storage module it builds four store-and-presenter pairs, for choosing, logging in, quick
 * suggestions and selecting subtitles, and each pair feeds a single fragment injector. Every store
 * and presenter is wrapped in DoubleCheck, so within one component each is created once and reused
 * on every injection. The login presenter also gets the application besides its store, and the
 * activity injector takes only the application. The builder defaults the storage module and
 * requires the app component.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.SubtitlesActivity;
import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;
import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;
import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;
import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;

import javax.inject.Provider;

public final class DaggerSubtitlesComponent implements DefaultComponent {
  private Provider<Storage> subtitleApi;

  private Provider<SubtitlePresenter> subtitleRepository;

  private MembersInjector<ChooseSubtitlesFragment> chooseSubtitlesFragmentInjector;

  private Provider<LoginService> loginStore;

  private Provider<UrlResolvePresenter> loginRepository;

  private MembersInjector<OpenSubtitleLoginFragment> openSubtitleLoginFragmentInjector;

  private Provider<SubtitleLanguageSource> suggestStore;

  private Provider<QuickSuggestPresenter> suggestRepository;

  private MembersInjector<QuickSuggestFragment> quickSuggestFragmentInjector;

  private Provider<SubtitleService> selectStore;

  private Provider<SubtitlePresenter2> selectRepository;

  private MembersInjector<SelectSubtitleFragment> selectSubtitleFragmentInjector;

  private Provider<AllConnectApplication> application;

  private MembersInjector<SubtitlesActivity> subtitlesActivityInjector;

  private DaggerSubtitlesComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The application provider is set first because every store factory below takes it, and each
   * presenter line follows its store for the same reason.
   */
  private void initialize(final Builder builder) {  
    this.application =
        new Factory_AppComponent_getApplication(
          builder.appComponent);
       // Cached store from StorageFactory; the presenter built next and, through it, the choose
       // fragment depend on it.
       this.subtitleApi =
        DoubleCheck.provider(
            StorageFactory.create(
              builder.subtitlesModule, application));
       this.subtitleRepository =
        DoubleCheck.provider(
            SubtitlePresenterFactory.create(
              builder.subtitlesModule, subtitleApi));
       this.chooseSubtitlesFragmentInjector =
        ChooseSubtitlesFragment_MembersInjector.create(
          subtitleRepository);

    this.loginStore =
        DoubleCheck.provider(
            ApplicationServiceFactory.create(
              builder.subtitlesModule, application));
       // The only presenter here that takes the application directly as well as its store.
       this.loginRepository =
        DoubleCheck.provider(
            DeviceManagerFactory.create(
              builder.subtitlesModule, loginStore, application));
       this.openSubtitleLoginFragmentInjector =
        OpenSubtitleLoginFragment_MembersInjector.create(
          loginRepository);

    // Language source for quick suggestions, cached like the other stores.
    this.suggestStore =
        DoubleCheck.provider(
            ApplicationStoreFactory.create(
              builder.subtitlesModule, application));
       this.suggestRepository =
        DoubleCheck.provider(
            QuickSuggestPresenterFactory.create(
              builder.subtitlesModule, suggestStore));
       this.quickSuggestFragmentInjector =
        QuickSuggestFragment_MembersInjector.create(
          suggestRepository);

    // Cached store for the select screen, built from the module and application like the others.
    this.selectStore =
        DoubleCheck.provider(
            SubtitleServiceFactory.create(
              builder.subtitlesModule, application));
       this.selectRepository =
        DoubleCheck.provider(
            SubtitlePresenter2Factory.create(
              builder.subtitlesModule, selectStore));
       this.selectSubtitleFragmentInjector =
        SelectSubtitleFragment_MembersInjector.create(
          selectRepository);

    // The activity receives just the application; the fragments get their presenters through their
    // own injectors.
    this.subtitlesActivityInjector =
        SubtitlesActivityMembersInjector.create(
          application);

  }

  /**
   * Fills the fragment and returns it; because the presenters are cached, two fragments of the
   * same type injected by one component share a presenter.
   */
  @Override
  public ChooseSubtitlesFragment inject(
      ChooseSubtitlesFragment chooseSubtitlesFragment) {
    chooseSubtitlesFragmentInjector.injectMembers(chooseSubtitlesFragment);
    return chooseSubtitlesFragment;
  }

  @Override
  public SubtitlesActivity injectSubtitlesActivity(SubtitlesActivity subtitlesActivity) {
    subtitlesActivityInjector.injectMembers(subtitlesActivity);
    return subtitlesActivity;
  }

  @Override
  public OpenSubtitleLoginFragment inject(
      OpenSubtitleLoginFragment openSubtitleLoginFragment) {
    openSubtitleLoginFragmentInjector.injectMembers(openSubtitleLoginFragment);
    return openSubtitleLoginFragment;
  }

  @Override
  public QuickSuggestFragment inject(
      QuickSuggestFragment quickSuggestFragment) {
    quickSuggestFragmentInjector.injectMembers(quickSuggestFragment);
    return quickSuggestFragment;
  }

  @Override
  public SelectSubtitleFragment inject(
      SelectSubtitleFragment selectSubtitleFragment) {
    selectSubtitleFragmentInjector.injectMembers(selectSubtitleFragment);
    return selectSubtitleFragment;
  }

  public static final class Builder {
    private AppComponent appComponent;
    private StorageModule subtitlesModule;
    
    private Builder() {  
    }
    
    /**
     * A null subtitles module is replaced with a fresh StorageModule, so callers may skip
     * setSubtitlesModule, though an explicit null is still rejected by the setter. The app
     * component has no default, and build throws IllegalStateException without it.
     */
    public DefaultComponent build() {
      if (subtitlesModule == null) {
         this.subtitlesModule = new StorageModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSubtitlesComponent(this);
    }
    
    public Builder setSubtitlesModule(StorageModule subtitlesModule) {
      this.subtitlesModule = Preconditions.checkNotNull(subtitlesModule);
      return this;
    }
    
    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  
  /**
   * Fetches the application from the app component on each get; a null result throws
   * NullPointerException with the component-method message.
   */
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
