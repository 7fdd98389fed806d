/*
 * Sets OpenSubtitleLoginFragment.loginPresenter to an UrlResolvePresenter taken from the stored
 * provider whenever injectMembers runs; create() wraps the constructor for callers that want a
 * MembersInjector.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;

import javax.inject.Provider;

public final class OpenSubtitleLoginFragment_MembersInjector
    implements MembersInjector<OpenSubtitleLoginFragment> {
  private final Provider<UrlResolvePresenter> presenterProvider;

  public OpenSubtitleLoginFragment_MembersInjector(Provider<UrlResolvePresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<OpenSubtitleLoginFragment> create(
      Provider<UrlResolvePresenter> presenterProvider) {
    return new OpenSubtitleLoginFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(OpenSubtitleLoginFragment instance) {
    // Rejects a null fragment with a NullPointerException, so the provider is never called for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.loginPresenter = presenterProvider.get();
  }
}
