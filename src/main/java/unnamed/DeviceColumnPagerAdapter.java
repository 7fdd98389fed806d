/*
 * Lays out device entries in columns that act as ViewPager pages, with pageCount pages visible
 * side by side. New devices fill the current column until it holds columnSize children, then move
 * on to the next column. Extra column pages are appended as needed. layoutsByDeviceId remembers
 * which column holds each device id, so showDevice, setDeviceChecked and findDeviceImage reach the
 * same layout later. clear rebuilds the initial set of empty columns.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.selrirex.allconnect.android.view.layouts.DeviceColumnLayout;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceColumnPagerAdapter extends PagerAdapter {
  /**
   * Its size is the number of distinct devices shown. An id seen again updates its entry in place
   * instead of adding a second one.
   */
  private final Map<String, DeviceColumnLayout> layoutsByDeviceId = new HashMap<>();
  private final List<View> views = new ArrayList<>();
  private final Context context;
  private final int pageCount;
  private final int columnSize;

  /**
   * Index in views of the column that receives the next new device.
   */
  private int currentColumn = 0;

  public DeviceColumnPagerAdapter(final Context context, final int pageCount, final int columnSize) {
    this.context = context;
    this.pageCount = pageCount;
    this.columnSize = columnSize;

    for (int i = 0; i < pageCount; i++) {
      views.add(newColumnView());
    }
  }

  private View newColumnView() {
    return LayoutInflater.from(context).inflate(R.layout.activity_devices_column, null);
  }

  private void updateDevice(final DeviceColumnLayout.DeviceViewInfo info,
                            final DeviceColumnLayout.DeviceClickCallback callback) {
    // Reached only from showDevice after containsKey succeeds, so the lookup finds a layout.
    layoutsByDeviceId.get(info.getDeviceId()).updateDevice(info, callback);
  }

  private void addDevice(final DeviceColumnLayout.DeviceViewInfo info,
                         @Nullable final DeviceColumnLayout.DeviceClickCallback callback) {
    // Appends a page when currentColumn has run past the last view. For example, with pageCount 2
    // and columnSize 3, the sixth device advances currentColumn to 2, so the seventh device
    // creates a third page.
    if ((views.size() - 1) < currentColumn) {
      views.add(newColumnView());
    }

    DeviceColumnLayout layout = (DeviceColumnLayout) ButterKnife.findById(views.get(currentColumn), R.id.devices_column);
    layout.addDevice(info, callback);
    // The count is taken after adding, so a column moves on exactly when it becomes full.
    if (layout.getChildCount() == columnSize) {
      currentColumn++;
    }

    layoutsByDeviceId.put(info.getDeviceId(), layout);
    notifyDataSetChanged();
  }

  public int deviceCount() {
    return layoutsByDeviceId.size();
  }

  public void showDevice(final DeviceColumnLayout.DeviceViewInfo info,
                         @Nullable final DeviceColumnLayout.DeviceClickCallback callback) {
    if (layoutsByDeviceId.containsKey(info.getDeviceId())) {
      updateDevice(info, callback);
    } else {
      addDevice(info, callback);
    }
  }

  public void clear() {
    // The first notify runs while views is empty, so the pager drops the old pages before the
    // fresh columns are added and announced.
    layoutsByDeviceId.clear();
    views.clear();
    notifyDataSetChanged();

    currentColumn = 0;
    for (int i = 0; i < pageCount; i++) {
      views.add(newColumnView());
    }
    notifyDataSetChanged();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  /**
   * Returns null when the id is unknown or the layout has no icon for it.
   */
  @Nullable
  public ImageView findDeviceImage(final String deviceId) {
    DeviceColumnLayout layout = layoutsByDeviceId.get(deviceId);
    ImageView res = null;
    if (layout != null) {
      res = layout.getDeviceIcon(deviceId);
    }
    return res;
  }

  @Override
  public int getCount() {
    return views.size();
  }

  /**
   * -1 and -2 are PagerAdapter's POSITION_UNCHANGED and POSITION_NONE. A view no longer in views
   * is destroyed, and a view whose index differs from the position tagged in instantiateItem moves
   * to its new index.
   */
  @Override
  public int getItemPosition(Object object) {
    View view = (View) object;
    int curIndex = views.indexOf(view);
    int actIndex = -1;

    if (curIndex == -1) {
      actIndex = -2;
    } else if (curIndex != (int) view.getTag()) {
      actIndex = curIndex;
    }

    return actIndex;
  }

  @Override
  public float getPageWidth(int position) {
    // Each page takes 1/pageCount of the pager's width. With pageCount 3, three columns show at
    // once.
    return 1f / pageCount;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Reuses the column view built earlier, so devices already added stay visible. The tag records
    // the position for getItemPosition.
    View view = views.get(position);
    view.setTag(position);
    Logger.debug("Instantiating page %s", view);

    container.addView(view);
    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  public void setDeviceChecked(final String deviceId, boolean active) {
    DeviceColumnLayout layout = layoutsByDeviceId.get(deviceId);
    // An unknown device id is ignored.
    if (layout != null) {
      layout.setDeviceActive(deviceId, active);
    }
  }
}
