/*
 * Sets a TutorialActivity's presenter field from a provider, with one get() call per injection.
 * The static create returns it typed as MembersInjector<TutorialActivity>.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.activities.TutorialActivity;

import javax.inject.Provider;

public final class TutorialActivityMembersInjector implements MembersInjector {
  private final Provider<IconListPresenter> dependencyProvider;

  public TutorialActivityMembersInjector(Provider<IconListPresenter> dependencyProvider) {  
    // Checked only when JVM assertions are enabled.
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public static MembersInjector<TutorialActivity> create(Provider<IconListPresenter> dependencyProvider) {  
      return new TutorialActivityMembersInjector(dependencyProvider);
  }

  public void injectTutorialActivity(TutorialActivity instance) {  
    // A null target fails before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = dependencyProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and reaches the null check.
    injectTutorialActivity((TutorialActivity) instance);
  }
}
