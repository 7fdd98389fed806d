/*
 * Injects SelectSubtitleFragment.presenter with a SubtitlePresenter2 obtained from the provider
 * stored at construction, once per injectMembers call; create() simply calls the constructor.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;

import javax.inject.Provider;

public final class SelectSubtitleFragment_MembersInjector
    implements MembersInjector<SelectSubtitleFragment> {
  private final Provider<SubtitlePresenter2> presenterProvider;

  public SelectSubtitleFragment_MembersInjector(
      Provider<SubtitlePresenter2> presenterProvider) {
    // This is enforced only with assertions enabled; otherwise a null provider fails at the get()
    // call in injectMembers.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SelectSubtitleFragment> create(
      Provider<SubtitlePresenter2> presenterProvider) {
    return new SelectSubtitleFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SelectSubtitleFragment instance) {
    // A null fragment is rejected first.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
