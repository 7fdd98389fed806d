/*
 * Binds the path-name text view and the separator image of a FileBrowserPathAdapter.ViewHolder
 * from its item view by resource id, and nulls both fields again on reset.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class FileBrowserPathAdapter$ViewHolder$$ViewInjector<T extends FileBrowserPathAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up with findRequiredView, whose description string names the field in the
   * failure raised when the id is not found, then cast to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.path_name, "field 'name'");
    target.name = finder.castView(view, R.id.path_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.path_separator, "field 'pathSeparator'");
    target.pathSeparator = finder.castView(view, R.id.path_separator, "field 'pathSeparator'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.pathSeparator = null;
  }
}
