package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

/**
 * Provides a SubtitleLanguageSource from module.createStoreSource and the application supplied by
 * applicationProvider.
 */
public final class ApplicationStoreFactory implements avt {
  private final StorageModule module;

  private final Provider<AllConnectApplication> applicationProvider;

  public ApplicationStoreFactory(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    // These checks only run with assertions enabled; without them a null module fails later, at
    // provide time.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static avt<SubtitleLanguageSource> create(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new ApplicationStoreFactory(module, applicationProvider);
  }

  @Override
  public Object get() {
    return provideSubtitleLanguageSource();
  }

  public SubtitleLanguageSource provideSubtitleLanguageSource() {
    return avv.checkNotNull(
        module.createStoreSource(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
