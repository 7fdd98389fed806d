/*
 * Binds the single image view of a PhotoAdapter.ViewHolder by its resource id, failing if the id
 * is missing, and nulls it on reset.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class PhotoAdapter$ViewHolder$$ViewInjector<T extends PhotoAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void reset(T target) {
    target.image = null;
  }
}
