/*
 * Binds the album fragment's recyclerView field to the gridRecyclerView view, failing with the
 * quoted field name if the layout lacks it; reset sets the field back to null.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class AlbumFragment$$ViewInjector<T extends AlbumFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.gridRecyclerView, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    target.recyclerView = null;
  }
}
