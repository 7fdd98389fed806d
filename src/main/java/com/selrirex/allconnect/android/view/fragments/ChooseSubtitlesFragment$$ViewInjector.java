/*
 * Binds the subtitles RecyclerView and the no-subtitles TextView of ChooseSubtitlesFragment to
 * their layout ids. It also wires the add_subtitles view to call onAddSubtitlesClicked through a
 * debouncing listener, which drops rapid repeat taps. reset nulls only the two fields; the click
 * listener stays on the view.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class ChooseSubtitlesFragment$$ViewInjector<T extends ChooseSubtitlesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.available_subtitles, "field 'subtitlesRecyclerView'");
    target.subtitlesRecyclerView = finder.castView(view, R.id.available_subtitles, "field 'subtitlesRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_no_subtitles_found, "field 'noSubtitles'");
    target.noSubtitles = finder.castView(view, R.id.tv_no_subtitles_found, "field 'noSubtitles'");
    // The add button is looked up only to attach the listener, so no field keeps a reference to
    // it.
    view = finder.findRequiredView(source, R.id.add_subtitles, "method 'onAddSubtitlesClicked'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onAddSubtitlesClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.subtitlesRecyclerView = null;
    target.noSubtitles = null;
  }
}
