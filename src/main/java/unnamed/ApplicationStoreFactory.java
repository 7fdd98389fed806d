/*
 * Supplies a SubtitleLanguageSource for dependency injection by handing the application from its
 * provider to StorageModule.createStoreSource. Every get call repeats that call, so no instance is
 * kept here, and Preconditions.checkNotNull turns a null result into an exception carrying the
 * given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class ApplicationStoreFactory implements Factory {
  private final StorageModule module;

  private final Provider<AllConnectApplication> applicationProvider;

  public ApplicationStoreFactory(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    // Checked only with assertions enabled; without them a null module or provider surfaces as a
    // NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<SubtitleLanguageSource> create(StorageModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new ApplicationStoreFactory(module, applicationProvider);
  }

  @Override
  public Object get() {
    return provideSubtitleLanguageSource();
  }

  public SubtitleLanguageSource provideSubtitleLanguageSource() {
    return Preconditions.checkNotNull(
        module.createStoreSource(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
