/*
 * Binds DeviceViewHolder's three annotated view fields to the matching views inside a source view,
 * and clears them again. ButterKnife.inject in the holder's constructor drives inject, and reset
 * sets the same three fields back to null.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

// Generated code from Butter Knife. Do not modify!
public class DeviceColumnLayout$DeviceViewHolder$$ViewInjector<T extends DeviceColumnLayout.DeviceViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is a required one, so a layout that lacks any of the three ids fails during
   * injection instead of leaving a field null.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.deviceName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.device_name, "field 'deviceName'"), R.id.device_name, "field 'deviceName'");
    target.deviceIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.device_image, "field 'deviceIcon'"), R.id.device_image, "field 'deviceIcon'");
    target.activeView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.devices_active, "field 'activeView'"), R.id.devices_active, "field 'activeView'");
  }

  @Override public void reset(T target) {
    target.deviceName = null;
    target.deviceIcon = null;
    target.activeView = null;
  }
}
