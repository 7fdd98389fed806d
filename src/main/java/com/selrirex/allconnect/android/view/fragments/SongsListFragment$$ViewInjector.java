/*
 * Binds the views of a SongsListFragment layout to the fragment's fields and wires the play-all
 * button to it. The header icon, title, subtitle and index bar are looked up as optional, so their
 * fields stay null when the layout lacks them. The song count, the song list and the play-all
 * button are required, and the finder fails when any of them is missing. reset nulls the fields
 * again after the view is torn down.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.allconnect.android.view.layouts.SectionsBar;
import com.selrirex.streambels.R;

public class SongsListFragment$$ViewInjector<T extends SongsListFragment> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.header_icon, null);
    target.headerIcon = (View) view;
    view = finder.findOptionalView(source, R.id.title, null);
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findOptionalView(source, R.id.subtitle, null);
    // The view with id subtitle is stored in the field named artist.
    target.artist = finder.castView(view, R.id.subtitle, "field 'artist'");
    view = finder.findRequiredView(source, R.id.total_songs, "field 'totalSongs'");
    target.totalSongs = finder.castView(view, R.id.total_songs, "field 'totalSongs'");
    view = finder.findRequiredView(source, R.id.songsList, "field 'songsList'");
    target.songsList = finder.castView(view, R.id.songsList, "field 'songsList'");
    view = finder.findOptionalView(source, R.id.indexBar, null);
    target.indexBar = finder.castView(view, R.id.indexBar, "field 'indexBar'");
    view = finder.findRequiredView(source, R.id.fab_playall, "method 'onPlayallClicked'");
    // ButterKnife's debouncing listener drops further clicks that arrive before the current one
    // has been handled, so a quick double tap triggers onPlayallClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPlayallClicked();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener stays set on the play-all button view.
   */
  public void reset(T target) {
    target.headerIcon = null;
    target.title = null;
    target.artist = null;
    target.totalSongs = null;
    target.songsList = null;
    target.indexBar = null;
  }
}
