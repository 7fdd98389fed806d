/*
 * Sets a TabPagerAdapter's pageSource and application fields from two providers, calling get() on
 * each once per injection. The static create returns it typed as MembersInjector<TabPagerAdapter>.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class TabPagerAdapterMembersInjector implements MembersInjector {
  private final Provider<PageFactory> pageSourceProvider;
  private final Provider<AllConnectApplication> applicationProvider;

  public TabPagerAdapterMembersInjector(Provider<PageFactory> pageSourceProvider, Provider<AllConnectApplication> applicationProvider) {  
    // These checks run only when JVM assertions are enabled.
    assert pageSourceProvider != null;
    this.pageSourceProvider = pageSourceProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<TabPagerAdapter> create(Provider<PageFactory> pageSourceProvider, Provider<AllConnectApplication> applicationProvider) {  
      return new TabPagerAdapterMembersInjector(pageSourceProvider, applicationProvider);
  }

  public void injectTabPagerAdapter(TabPagerAdapter instance) {  
    // A null target is rejected before either provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pageSource = pageSourceProvider.get();
    instance.application = applicationProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // Any other type throws ClassCastException. A null passes the cast and reaches the null check.
    injectTabPagerAdapter((TabPagerAdapter) instance);
  }
}
