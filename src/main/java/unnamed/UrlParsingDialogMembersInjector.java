/*
 * Sets a UrlParsingDialog's presenter field from a provider, with one get() call per injection.
 * The static create returns it typed as MembersInjector<UrlParsingDialog>.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;

import javax.inject.Provider;

public final class UrlParsingDialogMembersInjector implements MembersInjector {
  private final Provider<OnlineSourcePresenter> dependencyProvider;

  public UrlParsingDialogMembersInjector(Provider<OnlineSourcePresenter> dependencyProvider) {  
    // Checked only when JVM assertions are enabled.
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public static MembersInjector<UrlParsingDialog> create(Provider<OnlineSourcePresenter> dependencyProvider) {  
      return new UrlParsingDialogMembersInjector(dependencyProvider);
  }

  public void injectDialog(UrlParsingDialog instance) {  
    // A null target fails before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = dependencyProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and reaches the null check.
    injectDialog((UrlParsingDialog) instance);
  }
}
