/*
 * Fills four fields of a FullScreenPlayerActivity from their own providers, kept since
 * construction: sharedPreferences, presenter, application and controller, in that order. create is
 * a factory that passes the same four providers through in the same order. inject throws
 * NullPointerException for a null activity. Otherwise it calls get() on every provider once per
 * call, so what each field receives depends on that provider. injectMembers casts to
 * FullScreenPlayerActivity and delegates, so an object of another class throws ClassCastException
 * before any field is set.
 */
package unnamed;

import dagger.MembersInjector;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;

import javax.inject.Provider;

public final class FullScreenPlayerActivityInjector implements MembersInjector
{
    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<QueuePlayerPresenter> presenterProvider;
    private final Provider<AllConnectApplication> appProvider;
    private final Provider<AlbumArtLoader> controllerProvider;

    public FullScreenPlayerActivityInjector(Provider<SharedPreferences> preferencesProvider,
            Provider<QueuePlayerPresenter> presenterProvider,
            Provider<AllConnectApplication> appProvider,
            Provider<AlbumArtLoader> controllerProvider)
    {
        // Each assert checks only when assertions are enabled; without them a null provider is
        // stored and fails at its get() in inject.
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
    }

    public static MembersInjector<FullScreenPlayerActivity> create(
            Provider<SharedPreferences> preferencesProvider,
            Provider<QueuePlayerPresenter> presenterProvider,
            Provider<AllConnectApplication> appProvider,
            Provider<AlbumArtLoader> controllerProvider)
    {
        return new FullScreenPlayerActivityInjector(preferencesProvider, presenterProvider,
                appProvider, controllerProvider);
    }

    public void inject(FullScreenPlayerActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.sharedPreferences = preferencesProvider.get();
        instance.presenter = presenterProvider.get();
        instance.application = appProvider.get();
        instance.controller = controllerProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((FullScreenPlayerActivity) instance);
    }
}
