/*
 * Binds the activity's toolbar for ButterKnife: inject finds the required tool_bar view in source,
 * casts it and stores it in target.toolbar, and reset sets that field back to null.
 */
package com.selrirex.allconnect.android.view.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class MediaContentActivity$$ViewInjector<T extends com.selrirex.allconnect.android.view.activities.MediaContentActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
