/*
 * Sets a SubtitlesActivity's application field from a provider, with one get() call per injection.
 * The static create returns it typed as MembersInjector<SubtitlesActivity>.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.SubtitlesActivity;

import javax.inject.Provider;

public final class SubtitlesActivityMembersInjector implements MembersInjector {
  private final Provider<AllConnectApplication> appProvider;

  public SubtitlesActivityMembersInjector(Provider<AllConnectApplication> appProvider) {  
    // Checked only when JVM assertions are enabled.
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<SubtitlesActivity> create(Provider<AllConnectApplication> appProvider) {  
      return new SubtitlesActivityMembersInjector(appProvider);
  }

  public void injectSubtitlesActivity(SubtitlesActivity instance) {  
    // A null target fails before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application = appProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and reaches the null check.
    injectSubtitlesActivity((SubtitlesActivity) instance);
  }
}
