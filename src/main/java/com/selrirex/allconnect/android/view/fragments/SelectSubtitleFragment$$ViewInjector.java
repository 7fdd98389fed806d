/*
 * Binds SelectSubtitleFragment's subtitle list field to the view with the found_subtitles id in a
 * given source, failing if that view is missing, and sets the field to null in reset.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SelectSubtitleFragment$$ViewInjector<T extends SelectSubtitleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.found_subtitles, "field 'foundSubtitles'");
    target.foundSubtitles = finder.castView(view, R.id.found_subtitles, "field 'foundSubtitles'");
  }

  @Override public void reset(T target) {
    target.foundSubtitles = null;
  }
}
