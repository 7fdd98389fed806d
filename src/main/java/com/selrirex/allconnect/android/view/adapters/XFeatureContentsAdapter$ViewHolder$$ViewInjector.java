/*
 * Binds an XFeatureContentsAdapter.ViewHolder's image and rating fields to the R.id.image and
 * R.id.rating views of its item view, and nulls both again on reset.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class XFeatureContentsAdapter$ViewHolder$$ViewInjector<T extends XFeatureContentsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    // Each lookup fails with an error naming the quoted field if the view is missing.
    view = finder.findRequiredView(source, R.id.rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.rating, "field 'rating'");
  }

  @Override public void reset(final T target) {
    target.image = null;
    target.rating = null;
  }
}
