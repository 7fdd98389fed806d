/*
 * Binds the required grid RecyclerView of a TimelineFragment layout to its gridView field, failing
 * when the layout lacks it, and reset nulls that field.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class TimelineFragment$$ViewInjector<T extends TimelineFragment> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridRecyclerView, "field 'gridView'");
  }

  public void reset(T target) {
    target.gridView = null;
  }
}
