/*
 * Supplies PhotoFragment's presenter field from a PhotoListPresenter provider held since
 * construction; every injectMembers call asks the provider again.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.PhotoFragment;

import javax.inject.Provider;

public final class PhotoFragment_MembersInjector implements MembersInjector<PhotoFragment> {
  private final Provider<PhotoListPresenter> presenterProvider;

  public PhotoFragment_MembersInjector(Provider<PhotoListPresenter> presenterProvider) {
    // This is checked only when assertions are enabled; otherwise a null provider fails later, at
    // the get() call in injectMembers.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PhotoFragment> create(
      Provider<PhotoListPresenter> presenterProvider) {
    return new PhotoFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PhotoFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
