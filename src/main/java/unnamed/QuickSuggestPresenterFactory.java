/*
 * Supplies a QuickSuggestPresenter for dependency injection by passing a SubtitleLanguageSource
 * from its provider to StorageModule.createStore. Each get repeats the call without keeping an
 * instance, and Preconditions.checkNotNull turns a null result into an exception carrying the
 * given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class QuickSuggestPresenterFactory implements Factory {
  private final StorageModule module;

  private final Provider<SubtitleLanguageSource> languageSourceProvider;

  public QuickSuggestPresenterFactory(StorageModule module, Provider<SubtitleLanguageSource> languageSourceProvider) {
    // Active only with assertions enabled; otherwise a null argument fails with a
    // NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert languageSourceProvider != null;
    this.languageSourceProvider = languageSourceProvider;
  }

  public static Factory<QuickSuggestPresenter> create(StorageModule module,
      Provider<SubtitleLanguageSource> languageSourceProvider) {
    return new QuickSuggestPresenterFactory(module, languageSourceProvider);
  }

  @Override
  public Object get() {
    return provideQuickSuggestPresenter();
  }

  public QuickSuggestPresenter provideQuickSuggestPresenter() {
    return Preconditions.checkNotNull(
        module.createStore(languageSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
