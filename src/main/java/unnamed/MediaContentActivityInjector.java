/*
 * Sets the application field of a MediaContentActivity from the provider given to the constructor
 * or create. inject throws NullPointerException on a null activity and calls get() once per call.
 * injectMembers casts its untyped argument and delegates.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.MediaContentActivity;

import javax.inject.Provider;

public final class MediaContentActivityInjector implements MembersInjector
{
    private final Provider<AllConnectApplication> appProvider;

    public MediaContentActivityInjector(Provider<AllConnectApplication> appProvider)
    {
        // Acts only when assertions are enabled; otherwise a null provider surfaces later at
        // get().
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    public static MembersInjector<MediaContentActivity> create(
            Provider<AllConnectApplication> appProvider)
    {
        return new MediaContentActivityInjector(appProvider);
    }

    public void inject(MediaContentActivity instance)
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
        inject((MediaContentActivity) instance);
    }
}
