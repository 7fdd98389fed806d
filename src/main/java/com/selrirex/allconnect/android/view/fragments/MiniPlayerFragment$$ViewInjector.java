/*
 * Binds a MiniPlayerFragment to its layout. inject finds the thumbnail, title, subtitle and three
 * playback buttons by id and casts them into the target's fields. It also sets debounced click
 * listeners that send next, previous, play/pause and whole-bar taps to the target's handler
 * methods. A missing required view makes inject fail.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

public class MiniPlayerFragment$$ViewInjector<T extends MiniPlayerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    // The same found view is both stored in the next field and given the click listener, so the
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.next, "field 'next' and method 'nextClicked'");
    target.next = finder.castView(view, R.id.next, "field 'next'");
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap reaches
    // nextClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.nextClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.previous, "field 'prev' and method 'prevClicked'");
    target.prev = finder.castView(view, R.id.previous, "field 'prev'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.prevClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPause' and method 'playPauseClicked'");
    target.playPause = finder.castView(view, R.id.play_pause, "field 'playPause'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.playPauseClicked(v);
        }
      });
    // The miniplayer container gets only a click listener and no field, so reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.miniplayer, "method 'layoutClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.layoutClicked(v);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.thumbnail = null;
    target.title = null;
    target.subtitle = null;
    target.next = null;
    target.prev = null;
    target.playPause = null;
  }
}
