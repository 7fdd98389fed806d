/*
 * Binds PhotoFragment's grid RecyclerView and slideshow FloatingActionButton by id from the given
 * source, with findRequiredView failing if either is missing. Clicks on the button go through a
 * debouncing listener to onSlideshowClicked. reset nulls both view fields but leaves the click
 * listener on the button in place.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

// Generated code from Butter Knife. Do not modify!
public class PhotoFragment$$ViewInjector<T extends PhotoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridRecyclerView, "field 'gridView'");
    // One lookup serves both the field and the click binding, so the listener is set on the same
    // view object that is stored in fab.
    view = finder.findRequiredView(source, R.id.float_button_slideshow, "field 'fab' and method 'onSlideshowClicked'");
    target.fab = finder.castView(view, R.id.float_button_slideshow, "field 'fab'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onSlideshowClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.gridView = null;
    target.fab = null;
  }
}
