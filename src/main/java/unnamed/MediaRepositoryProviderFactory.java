/*
 * Supplies a MediaRepository for Dagger by passing the application from its provider into
 * AppModule.provideAppSettings and returning that result.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class MediaRepositoryProviderFactory implements Factory<MediaRepository> {
  private final AppModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public MediaRepositoryProviderFactory(AppModule module, Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    // Only the provider is stored; the application is obtained anew inside each get().
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MediaRepository get() {
    return provideMediaRepository();
  }

  public static Factory<MediaRepository> create(AppModule module,
    Provider<AllConnectApplication> applicationProvider) {
    return new MediaRepositoryProviderFactory(module, applicationProvider);
  }

  /** Proxies {@link AppModule#provideAppSettings(AllConnectApplication)}. */
  public MediaRepository provideMediaRepository() {
    // A null from provideAppSettings becomes a NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(module.provideAppSettings(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
