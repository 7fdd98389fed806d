/*
 * Injects PlaylistsFragment's presenter and adapter from two providers captured by the constructor
 * or by create(). Each injectMembers call first rejects a null fragment, then asks the presenter
 * provider and then the adapter provider, and writes the results into the fragment's fields.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;

import javax.inject.Provider;

public final class PlaylistsFragment_MembersInjector implements MembersInjector<PlaylistsFragment> {
  private final Provider<PlaylistPresenter> presenterProvider;
  private final Provider<PlaylistsAdapter> adapterProvider;

  public PlaylistsFragment_MembersInjector(Provider<PlaylistPresenter> presenterProvider, Provider<PlaylistsAdapter> adapterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    // Each provider is asserted separately, so with assertions enabled the failure points at
    // whichever one is null.
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  public static MembersInjector<PlaylistsFragment> create(Provider<PlaylistPresenter> presenterProvider, Provider<PlaylistsAdapter> adapterProvider) {
    return new PlaylistsFragment_MembersInjector(presenterProvider, adapterProvider);
  }

  @Override
  public void injectMembers(PlaylistsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.adapter = adapterProvider.get();
  }
}
