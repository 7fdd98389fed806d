/*
 * Writes a SearchPresenter2 from the stored provider into SearchListFragment.presenter whenever
 * injectMembers is called; create() and the constructor build the same injector.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.SearchListFragment;

import javax.inject.Provider;

public final class SearchListFragment_MembersInjector
    implements MembersInjector<SearchListFragment> {
  private final Provider<SearchPresenter2> presenterProvider;

  public SearchListFragment_MembersInjector(Provider<SearchPresenter2> presenterProvider) {
    // This is effective only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchListFragment> create(
      Provider<SearchPresenter2> presenterProvider) {
    return new SearchListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchListFragment instance) {
    // A null target is refused with a NullPointerException, and the provider is left untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
