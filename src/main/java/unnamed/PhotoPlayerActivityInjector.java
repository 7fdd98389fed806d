/*
 * Fills a PhotoPlayerActivity's application and presenter fields, in that order, from two
 * providers kept since construction; create only wraps the constructor. inject rejects a null
 * activity and calls get() on both providers on every call. injectMembers casts its untyped
 * argument to PhotoPlayerActivity and delegates, so another class throws ClassCastException.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity;

import javax.inject.Provider;

public final class PhotoPlayerActivityInjector implements MembersInjector
{
    private final Provider<AllConnectApplication> appProvider;
    private final Provider<PhotoPlayerPresenter> presenterProvider;

    public PhotoPlayerActivityInjector(Provider<AllConnectApplication> appProvider,
            Provider<PhotoPlayerPresenter> presenterProvider)
    {
        // These asserts check only when assertions are enabled; otherwise a null provider is
        // stored and fails at get() in inject.
        assert appProvider != null;
        this.appProvider = appProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PhotoPlayerActivity> create(
            Provider<AllConnectApplication> appProvider,
            Provider<PhotoPlayerPresenter> presenterProvider)
    {
        return new PhotoPlayerActivityInjector(appProvider, presenterProvider);
    }

    public void inject(PhotoPlayerActivity instance)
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
        inject((PhotoPlayerActivity) instance);
    }
}
