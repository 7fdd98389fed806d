/*
 * Fills a DeviceActivity's application and presenter fields, in that order, from the two providers
 * held since construction; create only wraps the constructor. inject rejects null and calls get()
 * on each provider on every call. injectMembers casts its untyped argument to DeviceActivity and
 * delegates.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DeviceActivity;

import javax.inject.Provider;

public final class DeviceActivityInjector implements MembersInjector
{
    private final Provider<AllConnectApplication> appProvider;
    private final Provider<MainMenuPresenter> presenterProvider;

    public DeviceActivityInjector(Provider<AllConnectApplication> appProvider,
            Provider<MainMenuPresenter> presenterProvider)
    {
        // Assertions run only when enabled, so without them a null provider surfaces as a
        // NullPointerException inside inject.
        assert appProvider != null;
        this.appProvider = appProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<DeviceActivity> create(
            Provider<AllConnectApplication> appProvider,
            Provider<MainMenuPresenter> presenterProvider)
    {
        return new DeviceActivityInjector(appProvider, presenterProvider);
    }

    public void inject(DeviceActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.application = appProvider.get();
        instance.presenter = presenterProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((DeviceActivity) instance);
    }
}
