/*
 * Supplies a SubtitlePresenter2 for dependency injection by passing a SubtitleService from its
 * provider to StorageModule.createPreferences. Each get repeats the call without keeping an
 * instance, and Preconditions.checkNotNull turns a null result into an exception carrying the
 * given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SubtitlePresenter2Factory implements Factory {
  private final StorageModule module;

  private final Provider<SubtitleService> subtitleServiceProvider;

  public SubtitlePresenter2Factory(StorageModule module, Provider<SubtitleService> subtitleServiceProvider) {
    // Enforced only with assertions enabled; otherwise a null argument fails with a
    // NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert subtitleServiceProvider != null;
    this.subtitleServiceProvider = subtitleServiceProvider;
  }

  public static Factory<SubtitlePresenter2> create(StorageModule module,
      Provider<SubtitleService> subtitleServiceProvider) {
    return new SubtitlePresenter2Factory(module, subtitleServiceProvider);
  }

  @Override
  public Object get() {
    return provideSubtitlePresenter2();
  }

  public SubtitlePresenter2 provideSubtitlePresenter2() {
    return Preconditions.checkNotNull(
        module.createPreferences(subtitleServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
