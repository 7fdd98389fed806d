/*
 * Supplies Android SharedPreferences for Dagger by giving the application from its provider to
 * AppModule.provideSharedPreferences and returning the result.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class SharedPreferencesProviderFactory implements Factory<SharedPreferences> {
  private final AppModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public SharedPreferencesProviderFactory(AppModule module, Provider<AllConnectApplication> applicationProvider) {
    // Assertions guard the module and provider only under -ea; without it a null is stored and
    // get() throws instead.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences();
  }

  public static Factory<SharedPreferences> create(AppModule module,
    Provider<AllConnectApplication> applicationProvider) {
    return new SharedPreferencesProviderFactory(module, applicationProvider);
  }

  /** Proxies {@link AppModule#provideSharedPreferences(AllConnectApplication)}. */
  public SharedPreferences provideSharedPreferences() {
    // The application is read on every get(), so each call reaches the module again; a null
    // SharedPreferences is rejected with NullPointerException.
    return Preconditions.checkNotNull(module.provideSharedPreferences(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
