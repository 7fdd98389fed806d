/*
 * Binds a SupportedLoginsDialog's list and title fields to the R.id.listRecyclerView and
 * R.id.bottom_sheet_title views, and nulls both on reset.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SupportedLoginsDialog$$ViewInjector<T extends SupportedLoginsDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field name differs from the view id; the quoted text uses the field name, which is what
    // a missing-view error reports.
    view = finder.findRequiredView(source, R.id.listRecyclerView, "field 'supportedSourcesList'");
    target.supportedSourcesList = finder.castView(view, R.id.listRecyclerView, "field 'supportedSourcesList'");
    view = finder.findRequiredView(source, R.id.bottom_sheet_title, "field 'title'");
    target.title = finder.castView(view, R.id.bottom_sheet_title, "field 'title'");
  }

  @Override public void reset(final T target) {
    target.supportedSourcesList = null;
    target.title = null;
  }
}
