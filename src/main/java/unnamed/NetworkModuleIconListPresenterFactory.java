/*
 * Supplies an IconListPresenter for dependency injection by taking a TutorialPresenter from its
 * provider and passing it to NetworkModule.createIconListPresenter. Each get repeats that call, so
 * no instance is kept here, and Preconditions.checkNotNull turns a null result into an exception
 * carrying the given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkModuleIconListPresenterFactory implements Factory {
  private final NetworkModule module;

  private final Provider<TutorialPresenter> tutorialPresenterProvider;

  public NetworkModuleIconListPresenterFactory(NetworkModule module, Provider<TutorialPresenter> tutorialPresenterProvider) {
    // Checked only with assertions enabled; otherwise a null argument is kept and fails with a
    // NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert tutorialPresenterProvider != null;
    this.tutorialPresenterProvider = tutorialPresenterProvider;
  }

  public static Factory<IconListPresenter> create(NetworkModule module,
      Provider<TutorialPresenter> tutorialPresenterProvider) {
    return new NetworkModuleIconListPresenterFactory(module, tutorialPresenterProvider);
  }

  @Override
  public Object get() {
    return provideIconListPresenter();
  }

  public IconListPresenter provideIconListPresenter() {
    return Preconditions.checkNotNull(
        module.createIconListPresenter(tutorialPresenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
