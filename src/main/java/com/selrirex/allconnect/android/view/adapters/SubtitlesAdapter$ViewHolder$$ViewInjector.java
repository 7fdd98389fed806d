/*
 * Ties a subtitle row's views to its holder: inject finds the radio button and the name text by
 * id, both required, and casts each to its field's type. reset sets both fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SubtitlesAdapter$ViewHolder$$ViewInjector<T extends SubtitlesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rd_downloaded_sub, "field 'subRadioButton'");
    target.subRadioButton = finder.castView(view, R.id.rd_downloaded_sub, "field 'subRadioButton'");
    view = finder.findRequiredView(source, R.id.subtitle_name, "field 'subtitleName'");
    target.subtitleName = finder.castView(view, R.id.subtitle_name, "field 'subtitleName'");
  }

  @Override public void reset(T target) {
    target.subRadioButton = null;
    target.subtitleName = null;
  }
}
