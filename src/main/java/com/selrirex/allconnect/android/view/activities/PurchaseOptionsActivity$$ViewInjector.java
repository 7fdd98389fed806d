/*
 * Binds PurchaseOptionsActivity's toolbar and purchase list to its fields, failing if either id is
 * missing from the layout. reset nulls both fields again.
 */
package com.selrirex.allconnect.android.view.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class PurchaseOptionsActivity$$ViewInjector<T extends com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.purchaseList, "field 'purchaseList'");
    target.purchaseList = finder.castView(view, R.id.purchaseList, "field 'purchaseList'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.purchaseList = null;
  }
}
