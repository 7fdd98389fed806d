/*
 * Fills a BrowserActivity's application and streamController fields, in that order, from two
 * providers kept since construction; create only wraps the constructor. inject rejects a null
 * activity and calls get() on each provider on every call. injectMembers casts its untyped
 * argument and delegates, so an object of another class throws ClassCastException.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;

import javax.inject.Provider;

public final class BrowserActivityInjector implements MembersInjector
{
    private final Provider<AllConnectApplication> appProvider;
    private final Provider<BrowserPresenter> presenterProvider;

    public BrowserActivityInjector(Provider<AllConnectApplication> appProvider,
            Provider<BrowserPresenter> presenterProvider)
    {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and fails with NullPointerException at the first inject.
        assert appProvider != null;
        this.appProvider = appProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<BrowserActivity> create(
            Provider<AllConnectApplication> appProvider,
            Provider<BrowserPresenter> presenterProvider)
    {
        return new BrowserActivityInjector(appProvider, presenterProvider);
    }

    public void inject(BrowserActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.application = appProvider.get();
        instance.streamController = presenterProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((BrowserActivity) instance);
    }
}
