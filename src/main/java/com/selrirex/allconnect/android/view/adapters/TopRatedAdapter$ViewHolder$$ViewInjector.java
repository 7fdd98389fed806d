package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class TopRatedAdapter$ViewHolder$$ViewInjector<T extends TopRatedAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views must exist in the row layout. The quoted field name appears in the failure if one
    // is missing.
    view = finder.findRequiredView(source, 2131820860, "field 'image'");
    target.image = finder.castView(view, 2131820860, "field 'image'");
    view = finder.findRequiredView(source, 2131820864, "field 'rating'");
    target.rating = finder.castView(view, 2131820864, "field 'rating'");
  }

  @Override public void reset(final T target) {
    // Drops the view references so the holder no longer points at the unbound views.
    target.image = null;
    target.rating = null;
  }
}
