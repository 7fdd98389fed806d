/*
 * Binds the change-device activity's toolbar, content frame and device list to the views with the
 * matching ids, casting the toolbar and list to their widget types. Reset nulls the same three
 * fields, so the activity keeps no view references after unbinding.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class ChangeDeviceActivity$$ViewInjector<T extends ChangeDeviceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    target.contentFrame = view;
    // The description string names the target field and is passed along with the id for that
    // lookup.
    view = finder.findRequiredView(source, R.id.devices_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.devices_list, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.contentFrame = null;
    target.recyclerView = null;
  }
}
