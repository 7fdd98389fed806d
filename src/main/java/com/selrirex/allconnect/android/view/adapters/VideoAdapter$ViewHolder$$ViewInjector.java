/*
 * Wires a VideoAdapter.ViewHolder to its layout. All four views are required, so inject fails with
 * the quoted field description if any id is missing, and reset sets all four fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class VideoAdapter$ViewHolder$$ViewInjector<T extends VideoAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumb, "field 'thumb'");
    target.thumb = finder.castView(view, R.id.thumb, "field 'thumb'");
    // Both thumb and queue button go into ImageView fields, so the views under these ids must be
    // ImageViews.
    view = finder.findRequiredView(source, R.id.queue_btn, "field 'queueBtn'");
    target.queueBtn = finder.castView(view, R.id.queue_btn, "field 'queueBtn'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.thumb = null;
    target.queueBtn = null;
    target.title = null;
    target.subtitle = null;
  }
}
