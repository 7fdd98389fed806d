/*
 * The value put into the fragment's presenter field is the EventBus supplied by the provider. The
 * static create returns the injector typed for BatterySaveModeFragment, while injectMembers
 * accepts any object and casts it.
 */
package unnamed;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

import javax.inject.Provider;

/**
 * Sets presenter on a BatterySaveModeFragment, calling the provider's get() on every injection.
 */
public final class BatterySaveModeFragmentMembersInjector implements MembersInjector {
  private final Provider<EventBus> dependencyProvider;

  public BatterySaveModeFragmentMembersInjector(Provider<EventBus> dependencyProvider) {  
    // Checked only when JVM assertions are enabled.
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public static MembersInjector<BatterySaveModeFragment> create(Provider<EventBus> dependencyProvider) {  
      return new BatterySaveModeFragmentMembersInjector(dependencyProvider);
  }

  public void injectFragment(BatterySaveModeFragment instance) {  
    // A null target is rejected before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = dependencyProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and is then rejected by the
    // null check.
    injectFragment((BatterySaveModeFragment) instance);
  }
}
