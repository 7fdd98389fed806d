/*
 * Binds the pathsView and filesView fields of FileBrowserFragment to the pathsRecyclerView and
 * filesRecyclerView ids. Each lookup is required, so a missing view makes inject fail. reset
 * clears both fields when the fragment's views are released.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class FileBrowserFragment$$ViewInjector<T extends FileBrowserFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pathsRecyclerView, "field 'pathsView'");
    // castView checks that the found view can be assigned to the RecyclerView field.
    target.pathsView = finder.castView(view, R.id.pathsRecyclerView, "field 'pathsView'");
    view = finder.findRequiredView(source, R.id.filesRecyclerView, "field 'filesView'");
    target.filesView = finder.castView(view, R.id.filesRecyclerView, "field 'filesView'");
  }

  @Override public void reset(T target) {
    target.pathsView = null;
    target.filesView = null;
  }
}
