/*
 * Fills the presenter field of a FileBrowserFragment with a BrowsePresenter taken from the stored
 * provider each time injectMembers runs; create() is only a static route to the constructor.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;

import javax.inject.Provider;

public final class FileBrowserFragment_MembersInjector
    implements MembersInjector<FileBrowserFragment> {
  private final Provider<BrowsePresenter> injectorProvider;

  public FileBrowserFragment_MembersInjector(Provider<BrowsePresenter> injectorProvider) {
    // This check runs only when assertions are enabled; otherwise a null provider surfaces later,
    // at the get() call in injectMembers.
    assert injectorProvider != null;
    this.injectorProvider = injectorProvider;
  }

  public static MembersInjector<FileBrowserFragment> create(
      Provider<BrowsePresenter> injectorProvider) {
    return new FileBrowserFragment_MembersInjector(injectorProvider);
  }

  @Override
  public void injectMembers(FileBrowserFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = injectorProvider.get();
  }
}
