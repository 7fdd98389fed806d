/*
 * A fragment-state pager whose page count, page fragments and title resource ids all come from the
 * injected PageFactory. Titles are resolved to strings through the injected application.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Inject;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
  @Inject AllConnectApplication application;
  @Inject PageFactory pageSource;

  public TabPagerAdapter(FragmentManager fm, MediaComponent component) {
    super(fm);
    // The component must fill both injected fields here, because getCount and the other overrides
    // use them with no null check.
    component.attach(this);
  }

  @Override
  public int getCount() {
    return pageSource.getCount();
  }

  @Override
  public Fragment getItem(int position) {
    return pageSource.getItem(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return application.getString(pageSource.getPageTitleRes(position));
  }

  /**
   * Receives a TabPagerAdapter during its construction, and is expected to set its injected
   * fields.
   */
  public interface Attachable {
    void attach(TabPagerAdapter source);
  }
}
