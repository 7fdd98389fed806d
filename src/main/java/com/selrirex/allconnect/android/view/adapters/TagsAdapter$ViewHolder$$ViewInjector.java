/*
 * Fills a tag row holder's image and tag text fields from its item view by id, throwing if either
 * is missing, and nulls both on reset.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class TagsAdapter$ViewHolder$$ViewInjector<T extends TagsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.tag, "field 'tag'");
    target.tag = finder.castView(view, R.id.tag, "field 'tag'");
  }

  /**
   * Reset drops both view references held by the holder.
   */
  @Override public void reset(T target) {
    target.image = null;
    target.tag = null;
  }
}
