package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class XFeatureContentsAdapter$ViewHolder$$ViewInjector<T extends XFeatureContentsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both the image and rating views are required in the row layout, or injection fails.
    view = finder.findRequiredView(source, 2131820860, "field 'image'");
    target.image = finder.castView(view, 2131820860, "field 'image'");
    view = finder.findRequiredView(source, 2131820864, "field 'rating'");
    target.rating = finder.castView(view, 2131820864, "field 'rating'");
  }

  @Override public void reset(final T target) {
    // Clears the bound fields so no view references are kept after reset.
    target.image = null;
    target.rating = null;
  }
}
