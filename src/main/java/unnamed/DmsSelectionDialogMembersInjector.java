/*
 * Sets a DmsSelectionDialog's presenter field from a provider, with one get() call per injection.
 * The static create returns it typed as MembersInjector<DmsSelectionDialog>.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;

import javax.inject.Provider;

public final class DmsSelectionDialogMembersInjector implements MembersInjector {
  private final Provider<SourcesPresenter> dependencyProvider;

  public DmsSelectionDialogMembersInjector(Provider<SourcesPresenter> dependencyProvider) {  
    // Checked only when JVM assertions are enabled.
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public static MembersInjector<DmsSelectionDialog> create(Provider<SourcesPresenter> dependencyProvider) {  
      return new DmsSelectionDialogMembersInjector(dependencyProvider);
  }

  public void injectDialog(DmsSelectionDialog instance) {  
    // A null target fails here before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = dependencyProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and reaches the null check.
    injectDialog((DmsSelectionDialog) instance);
  }
}
