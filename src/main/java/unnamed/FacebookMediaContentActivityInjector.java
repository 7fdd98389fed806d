/*
 * Sets the application field of a FacebookMediaContentActivity from the provider given to the
 * constructor or create. inject throws NullPointerException on a null activity and calls get()
 * once per call. injectMembers casts an untyped argument and delegates.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FacebookMediaContentActivity;

import javax.inject.Provider;

public final class FacebookMediaContentActivityInjector implements MembersInjector
{
    private final Provider<AllConnectApplication> appProvider;

    public FacebookMediaContentActivityInjector(Provider<AllConnectApplication> appProvider)
    {
        // Checked only when assertions are enabled; otherwise a null provider fails at get()
        // during inject.
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    public static MembersInjector<FacebookMediaContentActivity> create(
            Provider<AllConnectApplication> appProvider)
    {
        return new FacebookMediaContentActivityInjector(appProvider);
    }

    public void inject(FacebookMediaContentActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.application = appProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((FacebookMediaContentActivity) instance);
    }
}
