/*
 * Copies the root_view frame and the toolbar from the inflated layout into the activity's rootView
 * and toolbar fields on injection, and nulls both on reset. Each lookup is required, so a layout
 * missing either id fails with an error naming that field.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class LocalVideoPlayerActivity$$ViewInjector<T extends LocalVideoPlayerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_view, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.rootView = null;
    target.toolbar = null;
  }
}
