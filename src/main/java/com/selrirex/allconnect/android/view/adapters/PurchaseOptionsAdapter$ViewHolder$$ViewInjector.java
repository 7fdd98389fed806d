/*
 * Binds the three views of a purchase option row to the fields of
 * PurchaseOptionsAdapter.ViewHolder through ButterKnife's Finder. Each lookup is required, and
 * each found view is cast to its field's type.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class PurchaseOptionsAdapter$ViewHolder$$ViewInjector<T extends PurchaseOptionsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.purcharse_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.purcharse_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.purchase_title, "field 'title'");
    target.title = finder.castView(view, R.id.purchase_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.purchase_desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.purchase_desc, "field 'desc'");
  }

  /**
   * Nulls each bound field so the holder no longer refers to the row's views.
   */
  @Override public void reset(T target) {
    target.icon = null;
    target.title = null;
    target.desc = null;
  }
}
