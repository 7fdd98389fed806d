/*
 * Builds an OnlineSourcePresenter for Dagger. get() fetches the application from its provider and
 * hands it to SessionModule.provideOnlineSourcePresenter, which constructs a new presenter from
 * that application alone, so every get() yields a distinct presenter.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class OnlineSourcePresenterProviderFactory implements Factory<OnlineSourcePresenter> {
  private final SessionModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public OnlineSourcePresenterProviderFactory(SessionModule module, Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public OnlineSourcePresenter get() {
    return provideOnlineSourcePresenter();
  }

  public static Factory<OnlineSourcePresenter> create(SessionModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new OnlineSourcePresenterProviderFactory(module, applicationProvider);
  }

  /** Proxies {@link SessionModule#provideOnlineSourcePresenter(AllConnectApplication)}. */
  public OnlineSourcePresenter provideOnlineSourcePresenter() {
    // The module call returns a newly constructed object, so this null check does not fail with
    // SessionModule as it stands; a provider that throws aborts before the module is reached.
    return Preconditions.checkNotNull(module.provideOnlineSourcePresenter(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
