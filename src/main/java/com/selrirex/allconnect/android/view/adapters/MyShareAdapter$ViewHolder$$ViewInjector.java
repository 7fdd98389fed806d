package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.allconnect.android.view.utils.SquareImageView;

public class MyShareAdapter$ViewHolder$$ViewInjector<T extends MyShareAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * All three views are required, and unshare must be a SquareImageView. A missing id or wrong
   * type fails here with the field name in the message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820860, "field 'image'");
    target.image = finder.castView(view, 2131820860, "field 'image'");
    view = finder.findRequiredView(source, 2131820864, "field 'rating'");
    target.rating = finder.castView(view, 2131820864, "field 'rating'");
    view = finder.findRequiredView(source, 2131820863, "field 'unshare'");
    target.unshare = finder.castView(view, 2131820863, "field 'unshare'");
  }

  /**
   * Drops the references so the holder no longer keeps the views.
   */
  @Override public void reset(T target) {
    target.image = null;
    target.rating = null;
    target.unshare = null;
  }
}
