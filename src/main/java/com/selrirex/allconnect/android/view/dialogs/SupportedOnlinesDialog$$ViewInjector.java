/*
 * Binds the dialog's list and title views by resource ID, looking each one up in the inflated
 * layout, casting it to the field's type and assigning it. findRequiredView fails with the quoted
 * field name if an ID is absent, and reset sets both fields back to null.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SupportedOnlinesDialog$$ViewInjector<T extends SupportedOnlinesDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listRecyclerView, "field 'supportedSourcesList'");
    target.supportedSourcesList = finder.castView(view, R.id.listRecyclerView, "field 'supportedSourcesList'");
    view = finder.findRequiredView(source, R.id.bottom_sheet_title, "field 'title'");
    target.title = finder.castView(view, R.id.bottom_sheet_title, "field 'title'");
  }

  @Override public void reset(T target) {
    target.supportedSourcesList = null;
    target.title = null;
  }
}
