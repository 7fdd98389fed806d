/*
 * Binds a TopRatedAdapter.ViewHolder's image and rating fields to the R.id.image and R.id.rating
 * views of its item view, and sets both back to null on reset.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class TopRatedAdapter$ViewHolder$$ViewInjector<T extends TopRatedAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.rating, "field 'rating'");
  }

  @Override public void reset(final T target) {
    target.image = null;
    target.rating = null;
  }
}
