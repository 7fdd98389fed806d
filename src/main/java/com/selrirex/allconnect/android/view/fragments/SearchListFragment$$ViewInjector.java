/*
 * Wires a SearchListFragment's list and text-entry fields to views looked up by resource id in a
 * given source, and clears both fields again in reset.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SearchListFragment$$ViewInjector<T extends SearchListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent instead of returning null, and the quoted field
    // name is what that failure reports.
    view = finder.findRequiredView(source, R.id.search_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.search_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'editText'");
    target.editText = finder.castView(view, R.id.search_text, "field 'editText'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.editText = null;
  }
}
