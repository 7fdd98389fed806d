/*
 * Binds the slideshow-speed dialog's seek bar and seconds label to its fields and routes clicks on
 * the start button to onStartClicked. inject must run against the dialog's inflated view before
 * those fields are read. reset clears the two fields again.
 */
package com.selrirex.allconnect.android.view.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

public class PhotoPlayerActivity$SlideshowSpeedDialog$$ViewInjector<T extends com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity.SlideshowSpeedDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.speed_selector, "field 'intervalSelector'");
    target.intervalSelector = finder.castView(view, R.id.speed_selector, "field 'intervalSelector'");
    view = finder.findRequiredView(source, R.id.seconds_textview, "field 'secondsTextView'");
    target.secondsTextView = finder.castView(view, R.id.seconds_textview, "field 'secondsTextView'");
    // The start button has no field of its own, and its handler takes no View argument, so the
    // listener calls onStartClicked with no parameters.
    view = finder.findRequiredView(source, R.id.start_slideshow, "method 'onStartClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onStartClicked();
        }
      });
  }

  /**
   * Only the two bound fields are cleared. The start button's listener remains set on the view.
   */
  @Override public void reset(T target) {
    target.intervalSelector = null;
    target.secondsTextView = null;
  }
}
