/*
 * Fills a PurchaseOptionsActivity's application and purchasePresenter fields, in that order, from
 * two providers held since construction; create only wraps the constructor. inject throws
 * NullPointerException for a null activity and calls get() on each provider once per call.
 * injectMembers casts its untyped argument to PurchaseOptionsActivity and delegates, so any other
 * class throws ClassCastException.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity;

import javax.inject.Provider;

public final class PurchaseOptionsActivityInjector implements MembersInjector
{
    private final Provider<AllConnectApplication> appProvider;
    private final Provider<PurchaseOptionsPresenter> presenterProvider;

    public PurchaseOptionsActivityInjector(Provider<AllConnectApplication> appProvider,
            Provider<PurchaseOptionsPresenter> presenterProvider)
    {
        // Assertions check these only when enabled; otherwise a null provider fails at get()
        // during inject.
        assert appProvider != null;
        this.appProvider = appProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PurchaseOptionsActivity> create(
            Provider<AllConnectApplication> appProvider,
            Provider<PurchaseOptionsPresenter> presenterProvider)
    {
        return new PurchaseOptionsActivityInjector(appProvider, presenterProvider);
    }

    public void inject(PurchaseOptionsActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.application = appProvider.get();
        instance.purchasePresenter = presenterProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((PurchaseOptionsActivity) instance);
    }
}
