/*
 * Wires a TimelineAdapter.ViewHolder to its layout. Title is required, while subtitle, grid and
 * queue button are optional and stay null when the inflated layout lacks them; reset sets all four
 * fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class TimelineAdapter$ViewHolder$$ViewInjector<T extends TimelineAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findOptionalView(source, R.id.subtitle, null);
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findOptionalView(source, R.id.timeline_grid, null);
    target.grid = finder.castView(view, R.id.timeline_grid, "field 'grid'");
    view = finder.findOptionalView(source, R.id.queue_btn, null);
    // The queue button field is a plain View, so the found view is stored without a cast.
    target.queueBtn = view;
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.grid = null;
    target.queueBtn = null;
  }
}
