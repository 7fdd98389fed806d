/*
 * Copies the tool_bar view from the inflated layout into the activity's toolbar field on
 * injection, and sets that field back to null on reset.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class FileBrowserActivity$$ViewInjector<T extends FileBrowserActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This lookup is required: a layout without tool_bar fails here, and the string names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
