/*
 * Binds the main image and the overlay image of a PhotoPlayerScrollViewAdapter.ViewHolder from the
 * item view by resource id, failing if either id is missing, and nulls both fields on reset.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class PhotoPlayerScrollViewAdapter$ViewHolder$$ViewInjector<T extends PhotoPlayerScrollViewAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.overlay_image, "field 'overlayImage'");
    target.overlayImage = finder.castView(view, R.id.overlay_image, "field 'overlayImage'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.overlayImage = null;
  }
}
