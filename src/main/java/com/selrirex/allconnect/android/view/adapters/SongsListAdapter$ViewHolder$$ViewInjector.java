/*
 * Ties a song row's views to its holder: inject looks up the title, the subtitle and the queue
 * button by id, each required to exist, and casts each to its field's type. reset sets the same
 * three fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SongsListAdapter$ViewHolder$$ViewInjector<T extends SongsListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.queue_btn, "field 'queueButton'");
    target.queueButton = finder.castView(view, R.id.queue_btn, "field 'queueButton'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.queueButton = null;
  }
}
