/*
 * Fills an AlbumFragment's presenter and adapter fields straight from two providers, calling get()
 * on each once per injection. The static create returns it typed as
 * MembersInjector<AlbumFragment>.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;

import javax.inject.Provider;

public final class AlbumFragmentMembersInjector implements MembersInjector {
  private final Provider<AlbumQueuePresenter> dependencyProvider;
  private final Provider<AlbumInfoAdapter> adapterProvider;

  public AlbumFragmentMembersInjector(Provider<AlbumQueuePresenter> dependencyProvider, Provider<AlbumInfoAdapter> adapterProvider) {  
    // These checks run only when JVM assertions are enabled; otherwise a null provider fails
    // later, inside injectFragment.
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  public static MembersInjector<AlbumFragment> create(Provider<AlbumQueuePresenter> dependencyProvider, Provider<AlbumInfoAdapter> adapterProvider) {  
      return new AlbumFragmentMembersInjector(dependencyProvider, adapterProvider);
  }

  public void injectFragment(AlbumFragment instance) {  
    // A null target is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = dependencyProvider.get();
    instance.adapter = adapterProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and reaches the null check.
    injectFragment((AlbumFragment) instance);
  }
}
