/*
 * Binds QuickSuggestFragment's title EditText, language Spinner and suggestion RecyclerView by id,
 * each required in the source. The search button is looked up only to receive a debouncing click
 * listener that calls onSearchSubtitleClicked, so the fragment holds no field for it.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

// Generated code from Butter Knife. Do not modify!
public class QuickSuggestFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subtitle_title, "field 'subtitleTitle'");
    target.subtitleTitle = finder.castView(view, R.id.subtitle_title, "field 'subtitleTitle'");
    view = finder.findRequiredView(source, R.id.languages_spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.languages_spinner, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.quick_suggests, "field 'quickSuggests'");
    target.quickSuggests = finder.castView(view, R.id.quick_suggests, "field 'quickSuggests'");
    // The description names only the method because this view has no field binding.
    view = finder.findRequiredView(source, R.id.search_subtitle, "method 'onSearchSubtitleClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onSearchSubtitleClicked();
        }
      });
  }

  /**
   * Clears the three view fields; the listener on the search button is not removed.
   */
  @Override public void reset(T target) {
    target.subtitleTitle = null;
    target.spinner = null;
    target.quickSuggests = null;
  }
}
