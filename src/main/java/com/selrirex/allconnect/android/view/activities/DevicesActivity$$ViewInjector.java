/*
 * Connects the activity's view fields and click handlers to the views in its layout, and later
 * clears those fields. inject looks up each view by resource id through the finder and casts it to
 * the field's type. For clickable views it also attaches a debouncing listener that calls the
 * matching activity method. reset nulls the same twelve fields but leaves the listeners on the
 * views. The description strings are only used to build the error when a required view is missing
 * from the layout.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.widget.LikeView;
import com.google.android.gms.plus.PlusOneButton;
import com.selrirex.allconnect.android.view.layouts.CircleBackgroundView;
import com.selrirex.allconnect.android.view.layouts.DevicesActivityPageIndicator;
import com.selrirex.streambels.R;

/**
 * The type parameter is bound to DevicesActivity so inject and reset can assign its
 * package-private view fields directly. That only works because this class is in the same package.
 */
public class DevicesActivity$$ViewInjector<T extends DevicesActivity> implements ButterKnife.Injector<T> {
  /**
   * The local variable view is reused for every clickable view. For the refresh and local-device
   * views, the one lookup supplies both the field value and the view that receives the listener.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.pager = finder.castView((View) finder.findRequiredView(source, R.id.devices_pager, "field 'pager'"), R.id.devices_pager, "field 'pager'");
    target.pagerIndicator = finder.castView((View) finder.findRequiredView(source, R.id.indicator, "field 'pagerIndicator'"), R.id.indicator, "field 'pagerIndicator'");
    // The description names both the field and the handler method, so a missing view reports every
    // binding that depends on it.
    view = (View) finder.findRequiredView(source, R.id.refresh_img, "field 'refreshImage' and method 'onRefreshButtonClicked'");
    target.refreshImage = finder.castView(view, R.id.refresh_img, "field 'refreshImage'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first one has
    // been dispatched. Rapid taps therefore start at most one refresh at a time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onRefreshButtonClicked(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.local_device, "field 'localDevice' and method 'openLocalDevice'");
    target.localDevice = finder.castView(view, R.id.local_device, "field 'localDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.openLocalDevice(v);
      }
    });
    target.localDeviceName = finder.castView((View) finder.findRequiredView(source, R.id.local_device_name, "field 'localDeviceName'"), R.id.local_device_name, "field 'localDeviceName'");
    target.indicatorRefreshContainer = finder.castView((View) finder.findRequiredView(source, R.id.indicator_refresh_container, "field 'indicatorRefreshContainer'"), R.id.indicator_refresh_container, "field 'indicatorRefreshContainer'");
    target.contentFrame = finder.castView((View) finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'"), R.id.content_frame, "field 'contentFrame'");
    target.circleBackgroundView = finder.castView((View) finder.findRequiredView(source, R.id.circle_background, "field 'circleBackgroundView'"), R.id.circle_background, "field 'circleBackgroundView'");
    target.navDrawerLayout = finder.castView((View) finder.findRequiredView(source, R.id.nav_drawer_layout, "field 'navDrawerLayout'"), R.id.nav_drawer_layout, "field 'navDrawerLayout'");
    target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'"), R.id.tool_bar, "field 'toolbar'");
    target.plusOneButton = finder.castView((View) finder.findRequiredView(source, R.id.plus_one_button, "field 'plusOneButton'"), R.id.plus_one_button, "field 'plusOneButton'");
    target.likeButton = finder.castView((View) finder.findRequiredView(source, R.id.like_view, "field 'likeButton'"), R.id.like_view, "field 'likeButton'");
    // The drawer entries are looked up only to attach a listener and get no field. Their target
    // methods take no view argument, so v is ignored.
    view = finder.findRequiredView(source, R.id.nav_drawer_settings, "method 'onSettingsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onSettingsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.join_beta, "method 'onJoinBetaClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onJoinBetaClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_us, "method 'onRateUsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onRateUsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.nav_drawer_about_us, "method 'onAboutUsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onAboutUsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.nav_drawer_feedback, "method 'onHelpClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onHelpClicked();
      }
    });
  }

  /**
   * Only the twelve field references are cleared here. Click listeners set in inject stay on the
   * views, and each still holds the target until the views themselves go away.
   */
  @Override public void reset(T target) {
    target.pager = null;
    target.pagerIndicator = null;
    target.refreshImage = null;
    target.localDevice = null;
    target.localDeviceName = null;
    target.indicatorRefreshContainer = null;
    target.contentFrame = null;
    target.circleBackgroundView = null;
    target.navDrawerLayout = null;
    target.toolbar = null;
    target.plusOneButton = null;
    target.likeButton = null;
  }
}
