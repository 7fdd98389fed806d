/*
 * Fills the devicePresenter field of a ChangeDeviceActivity from the one provider given to the
 * constructor or create. inject rejects a null activity and calls get() once per call.
 * injectMembers casts an untyped argument and delegates, so an object of another class throws
 * ClassCastException.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;

import javax.inject.Provider;

public final class ChangeDeviceActivityInjector implements MembersInjector
{
    private final Provider<ChangeDevicePresenter> presenterProvider;

    public ChangeDeviceActivityInjector(Provider<ChangeDevicePresenter> presenterProvider)
    {
        // Checked only when assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ChangeDeviceActivity> create(
            Provider<ChangeDevicePresenter> presenterProvider)
    {
        return new ChangeDeviceActivityInjector(presenterProvider);
    }

    public void inject(ChangeDeviceActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.devicePresenter = presenterProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((ChangeDeviceActivity) instance);
    }
}
