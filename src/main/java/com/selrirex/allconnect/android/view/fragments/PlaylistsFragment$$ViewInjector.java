/*
 * Binds PlaylistsFragment's grid RecyclerView by id from the given source, with findRequiredView
 * failing if the layout lacks it; reset nulls that field again.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

// Generated code from Butter Knife. Do not modify!
public class PlaylistsFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.PlaylistsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridRecyclerView, "field 'gridView'");
  }

  /**
   * Only the view field is cleared; the fragment's injected adapter is left as it is.
   */
  @Override public void reset(T target) {
    target.gridView = null;
  }
}
