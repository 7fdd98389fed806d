/*
 * Sets the allConnectApplication field of a LocalVideoPlayerActivity from one provider kept since
 * construction; create only wraps the constructor. inject rejects null and calls get() once per
 * call. injectMembers casts an untyped argument and delegates to inject.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

import javax.inject.Provider;

public final class LocalVideoPlayerActivityInjector implements MembersInjector
{
    private final Provider<AllConnectApplication> appProvider;

    public LocalVideoPlayerActivityInjector(Provider<AllConnectApplication> appProvider)
    {
        // Checked only when assertions are enabled; otherwise a null provider fails at get() in
        // inject.
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    public static MembersInjector<LocalVideoPlayerActivity> create(
            Provider<AllConnectApplication> appProvider)
    {
        return new LocalVideoPlayerActivityInjector(appProvider);
    }

    public void inject(LocalVideoPlayerActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.allConnectApplication = appProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((LocalVideoPlayerActivity) instance);
    }
}
