/*
 * Dagger members injector that sets a TimelineFragment's timelinePresenter field from a provider
 * each time injectMembers runs.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.TimelineFragment;

import javax.inject.Provider;

public final class TimelineFragmentMembersInjector implements MembersInjector<TimelineFragment> {
  private final Provider<TimelinePresenter> presenterProvider;

  public TimelineFragmentMembersInjector(Provider<TimelinePresenter> presenterProvider) {  
    // This is checked only when assertions are enabled; otherwise a null provider is stored and
    // fails on the first injection.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;  
  }

  public static MembersInjector<TimelineFragment> create(Provider<TimelinePresenter> presenterProvider) {  
      return new TimelineFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TimelineFragment instance) {  
    // A null fragment is rejected before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.timelinePresenter = presenterProvider.get();
  }
}
