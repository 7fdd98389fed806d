/*
 * Fills an ArtistsFragment's presenter and adapter fields from two providers, calling get() on
 * each once per injection. The static create returns it typed as MembersInjector<ArtistsFragment>.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;

import javax.inject.Provider;

public final class ArtistsFragmentMembersInjector implements MembersInjector {
  private final Provider<ArtistPresenter> dependencyProvider;
  private final Provider<ArtistsAdapter> adapterProvider;

  public ArtistsFragmentMembersInjector(Provider<ArtistPresenter> dependencyProvider, Provider<ArtistsAdapter> adapterProvider) {  
    // These checks run only when JVM assertions are enabled, so a null provider may otherwise
    // first show up during injection.
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  public static MembersInjector<ArtistsFragment> create(Provider<ArtistPresenter> dependencyProvider, Provider<ArtistsAdapter> adapterProvider) {  
      return new ArtistsFragmentMembersInjector(dependencyProvider, adapterProvider);
  }

  public void injectFragment(ArtistsFragment instance) {  
    // A null target is rejected before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = dependencyProvider.get();
    instance.adapter = adapterProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and reaches the null check.
    injectFragment((ArtistsFragment) instance);
  }
}
