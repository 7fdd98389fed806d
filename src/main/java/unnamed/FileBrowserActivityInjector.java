/*
 * Fills a FileBrowserActivity's preferences and allConnectApplication fields, in that order, from
 * two providers held since construction; create only wraps the constructor. inject rejects a null
 * activity and calls get() on each provider on every call. injectMembers casts its untyped
 * argument and delegates, throwing ClassCastException for another class.
 */
package unnamed;

import dagger.MembersInjector;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;

import javax.inject.Provider;

public final class FileBrowserActivityInjector implements MembersInjector
{
    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<AllConnectApplication> appProvider;

    public FileBrowserActivityInjector(Provider<SharedPreferences> preferencesProvider,
            Provider<AllConnectApplication> appProvider)
    {
        // These asserts act only when assertions are enabled, so otherwise a null provider is kept
        // until get() is called in inject.
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    public static MembersInjector<FileBrowserActivity> create(
            Provider<SharedPreferences> preferencesProvider,
            Provider<AllConnectApplication> appProvider)
    {
        return new FileBrowserActivityInjector(preferencesProvider, appProvider);
    }

    public void inject(FileBrowserActivity instance)
    {
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.preferences = preferencesProvider.get();
        instance.allConnectApplication = appProvider.get();
    }

    @Override
    public void injectMembers(Object instance)
    {
        inject((FileBrowserActivity) instance);
    }
}
