/*
 * Supplies a TutorialPresenter for dependency injection by passing the application from its
 * provider to NetworkModule.createTutorialPresenter, which adds the module's tutorial type. Each
 * get builds through the module again, and Preconditions.checkNotNull turns a null result into an
 * exception with the given message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class NetworkModuleTutorialPresenterFactory implements Factory {
  private final NetworkModule module;

  private final Provider<AllConnectApplication> applicationProvider;

  public NetworkModuleTutorialPresenterFactory(NetworkModule module,
      Provider<AllConnectApplication> applicationProvider) {
    // Only enforced with assertions enabled; otherwise a null argument fails with a
    // NullPointerException at the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<TutorialPresenter> create(NetworkModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new NetworkModuleTutorialPresenterFactory(module, applicationProvider);
  }

  @Override
  public Object get() {
    return provideTutorialPresenter();
  }

  public TutorialPresenter provideTutorialPresenter() {
    return Preconditions.checkNotNull(
        module.createTutorialPresenter(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
