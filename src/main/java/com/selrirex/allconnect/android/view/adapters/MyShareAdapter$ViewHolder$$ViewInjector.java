/*
 * Fills a my-share row holder's image, rating and unshare fields from its item view by id, and
 * nulls all three on reset.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

import com.selrirex.allconnect.android.view.utils.SquareImageView;

public class MyShareAdapter$ViewHolder$$ViewInjector<T extends MyShareAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.rating, "field 'rating'");
    // The unshare view is cast to the holder's field type, so the layout's unshare element must be
    // of that type or castView fails.
    view = finder.findRequiredView(source, R.id.unshare, "field 'unshare'");
    target.unshare = finder.castView(view, R.id.unshare, "field 'unshare'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.rating = null;
    target.unshare = null;
  }
}
