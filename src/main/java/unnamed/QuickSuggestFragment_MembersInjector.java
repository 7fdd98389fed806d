/*
 * Injects a QuickSuggestPresenter into QuickSuggestFragment.presenter, drawing from the stored
 * provider on each injectMembers call; create() is a static shortcut to the constructor.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;

import javax.inject.Provider;

public final class QuickSuggestFragment_MembersInjector implements MembersInjector<QuickSuggestFragment> {
  private final Provider<QuickSuggestPresenter> presenterProvider;

  public QuickSuggestFragment_MembersInjector(Provider<QuickSuggestPresenter> presenterProvider) {
    // This is enforced only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<QuickSuggestFragment> create(
      Provider<QuickSuggestPresenter> presenterProvider) {
    return new QuickSuggestFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(QuickSuggestFragment instance) {
    // A null fragment raises a NullPointerException before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
