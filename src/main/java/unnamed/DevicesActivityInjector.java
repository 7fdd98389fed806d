/*
 * Fills a DevicesActivity's presenter, application and sharedPreferences fields from three
 * providers kept since construction; create is only a factory for the constructor. inject throws
 * NullPointerException for a null activity. Otherwise it calls get() on each provider once per
 * call, in the order listed, and assigns the results. injectMembers casts an untyped object to
 * DevicesActivity and delegates, so another type throws ClassCastException.
 */
package unnamed;

import dagger.MembersInjector;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;

import javax.inject.Provider;

public final class DevicesActivityInjector implements MembersInjector
{
    private final Provider<DevicesPresenter> presenterProvider;
    private final Provider<AllConnectApplication> appProvider;
    private final Provider<SharedPreferences> preferencesProvider;

    public DevicesActivityInjector(Provider<DevicesPresenter> presenterProvider,
            Provider<AllConnectApplication> appProvider,
            Provider<SharedPreferences> preferencesProvider)
    {
        // The three asserts check only when assertions are enabled; without them a null provider
        // is stored and fails at its get() in inject.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
    }

    public static MembersInjector<DevicesActivity> create(
            Provider<DevicesPresenter> presenterProvider,
            Provider<AllConnectApplication> appProvider,
            Provider<SharedPreferences> preferencesProvider)
    {
        return new DevicesActivityInjector(presenterProvider, appProvider, preferencesProvider);
    }

    public void inject(DevicesActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
        instance.application = appProvider.get();
        instance.sharedPreferences = preferencesProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((DevicesActivity) instance);
    }
}
