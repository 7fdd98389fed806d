/*
 * Connects the name and icon views of a device row to a DevicesListAdapter.ViewHolder. inject
 * finds both by id through the ButterKnife finder. reset clears them to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class DevicesListAdapter$ViewHolder$$ViewInjector<T extends DevicesListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Both ids are required, so both device layouts must contain R.id.name and R.id.icon.
    target.name = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.icon = finder.castView((View) finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.icon = null;
  }
}
