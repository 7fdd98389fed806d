/*
 * Binds the required title and subtitle text views of a subtitle row to
 * SelectSubtitleAdapter.ViewHolder through ButterKnife's Finder, casting each to its field's type.
 * reset nulls both fields.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SelectSubtitleAdapter$ViewHolder$$ViewInjector<T extends SelectSubtitleAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
  }
}
