/*
 * Binds PhotoPlayerActivity's views to its fields and click handlers, then detaches them again.
 * inject looks up each view in source by resource id, casts it to the field's declared type and
 * stores it on the target. It also wires four of the views to target methods through debouncing
 * click listeners. reset clears only the fields and leaves the listeners on the views. inject must
 * run before any bound field is used, and reset undoes it.
 */
package com.selrirex.allconnect.android.view.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

public class PhotoPlayerActivity$$ViewInjector<T extends com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if source has no view with this id, so every id bound here must
    // exist in the inflated layout. The string names the field in that error message.
    view = finder.findRequiredView(source, R.id.photo_scroller, "field 'listView'");
    target.listView = finder.castView(view, R.id.photo_scroller, "field 'listView'");
    view = finder.findRequiredView(source, R.id.photo_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.photo_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPause' and method 'playPause'");
    target.playPause = finder.castView(view, R.id.play_pause, "field 'playPause'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap on play/pause
    // toggles playback only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.playPause(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.change_interval, "field 'changeInterval' and method 'onChangeIntervalClicked'");
    target.changeInterval = finder.castView(view, R.id.change_interval, "field 'changeInterval'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onChangeIntervalClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.stop_streaming, "field 'stopStreaming' and method 'onStopStreamingClicked'");
    target.stopStreaming = finder.castView(view, R.id.stop_streaming, "field 'stopStreaming'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onStopStreamingClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.slideShowProgress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.slideShowProgress, "field 'progressBar'");
    // change_device is bound only to a click handler and has no field, which is why reset below
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.change_device, "method 'changeDevice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.changeDevice(p0);
        }
      });
  }

  /**
   * Nulls every bound field so the target stops referencing its views. The click listeners stay
   * attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.pager = null;
    target.toolbar = null;
    target.playPause = null;
    target.changeInterval = null;
    target.stopStreaming = null;
    target.progressBar = null;
  }
}
