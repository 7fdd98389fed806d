/*
 * Supplies a SubtitleService for dependency injection by passing the application from its provider
 * to StorageModule.createPreferencesSource. Each get repeats the call without keeping an instance,
 * and Preconditions.checkNotNull turns a null result into an exception carrying the given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class SubtitleServiceFactory implements Factory {
  private final StorageModule module;

  private final Provider<AllConnectApplication> applicationProvider;

  public SubtitleServiceFactory(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    // Enforced only with assertions enabled; otherwise a null argument fails with a
    // NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<SubtitleService> create(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new SubtitleServiceFactory(module, applicationProvider);
  }

  @Override
  public Object get() {
    return provideSubtitleService();
  }

  public SubtitleService provideSubtitleService() {
    return Preconditions.checkNotNull(
        module.createPreferencesSource(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
