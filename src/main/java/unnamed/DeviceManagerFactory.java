/*
 * Supplies a UrlResolvePresenter for dependency injection by passing a LoginService and the
 * application, each taken fresh from its provider, to StorageModule.createCache. Java evaluates
 * the arguments left to right, so the LoginService provider is asked before the application
 * provider on every get. No instance is kept between calls, and Preconditions.checkNotNull turns a
 * null result into an exception carrying the given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class DeviceManagerFactory implements Factory {
  private final StorageModule module;

  private final Provider<LoginService> loginServiceProvider;

  private final Provider<AllConnectApplication> applicationProvider;

  public DeviceManagerFactory(StorageModule module, Provider<LoginService> loginServiceProvider,
      Provider<AllConnectApplication> applicationProvider) {
    // These asserts take effect only with assertions enabled; otherwise a null argument is kept
    // and fails with a NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert loginServiceProvider != null;
    this.loginServiceProvider = loginServiceProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<UrlResolvePresenter> create(StorageModule module,
      Provider<LoginService> loginServiceProvider, Provider<AllConnectApplication> applicationProvider) {
    return new DeviceManagerFactory(module, loginServiceProvider, applicationProvider);
  }

  @Override
  public Object get() {
    return provideUrlResolvePresenter();
  }

  public UrlResolvePresenter provideUrlResolvePresenter() {
    return Preconditions.checkNotNull(
        module.createCache(loginServiceProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
