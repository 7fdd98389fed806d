/*
 * A Dagger factory: each get builds a new OnlineSourcePresenter from the application given by the
 * provider, runs the members injector on it, and returns it.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class OnlineSourcePresenterFactory implements Factory<OnlineSourcePresenter>
{
    private final javax.inject.Provider<com.selrirex.allconnect.android.AllConnectApplication> appProvider;
    private final MembersInjector<OnlineSourcePresenter> membersInjector;

    public OnlineSourcePresenterFactory(
            MembersInjector<OnlineSourcePresenter> membersInjector,
            javax.inject.Provider<com.selrirex.allconnect.android.AllConnectApplication> appProvider)
    {
        // The null checks are Java asserts, so they run only when assertions are enabled.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    public static Factory<OnlineSourcePresenter> create(
            MembersInjector<OnlineSourcePresenter> membersInjector,
            javax.inject.Provider<com.selrirex.allconnect.android.AllConnectApplication> appProvider)
    {
        return new OnlineSourcePresenterFactory(membersInjector, appProvider);
    }

    @Override
    public OnlineSourcePresenter get()
    {
        return provideOnlineSourcePresenter();
    }

    public OnlineSourcePresenter provideOnlineSourcePresenter()
    {
        // The presenter is built by its constructor first, then its injectable members are filled
        // in by the members injector.
        return MembersInjectors.injectMembers(membersInjector, new OnlineSourcePresenter(appProvider.get()));
    }
}
