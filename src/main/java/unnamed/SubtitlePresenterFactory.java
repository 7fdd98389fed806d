/*
 * Supplies a SubtitlePresenter for dependency injection by passing a Storage from its provider to
 * StorageModule.createStorage. Each get repeats the call, and Preconditions.checkNotNull turns a
 * null result into an exception carrying the given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SubtitlePresenterFactory implements Factory {
  private final StorageModule module;

  private final Provider<Storage> storageProvider;

  public SubtitlePresenterFactory(StorageModule module, Provider<Storage> storageProvider) {
    // Enforced only with assertions enabled; otherwise a null argument fails at the first get.
    assert module != null;
    this.module = module;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static Factory<SubtitlePresenter> create(StorageModule module, Provider<Storage> storageProvider) {
    return new SubtitlePresenterFactory(module, storageProvider);
  }

  @Override
  public Object get() {
    return provideSubtitlePresenter();
  }

  public SubtitlePresenter provideSubtitlePresenter() {
    return Preconditions.checkNotNull(
        module.createStorage(storageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
