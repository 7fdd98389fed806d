/*
 * Supplies a LoginService for dependency injection by passing the application from its provider to
 * StorageModule.createCacheSource. Each get call repeats that lookup, so this factory holds no
 * instance of its own, and a null result makes Preconditions.checkNotNull throw with the given
 * message instead of returning null.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class ApplicationServiceFactory implements Factory {
  private final StorageModule module;

  private final Provider<AllConnectApplication> applicationProvider;

  public ApplicationServiceFactory(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    // These asserts run only when assertions are enabled; otherwise a null argument is stored and
    // fails with a NullPointerException at the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<LoginService> create(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new ApplicationServiceFactory(module, applicationProvider);
  }

  @Override
  public Object get() {
    return provideLoginService();
  }

  public LoginService provideLoginService() {
    return Preconditions.checkNotNull(
        module.createCacheSource(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
