/*
 * Binds the activity's toolbar field to the view with id toolbar, throwing if that view is absent,
 * and clears the field again on reset.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class XFeatureActivity$$ViewInjector<T extends XFeatureActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Nulling the field drops the activity's view reference.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
