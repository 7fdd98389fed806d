/*
 * Binds the title, subtitle and item type image of a search result row to
 * SearchListAdapter.ViewHolder through ButterKnife's Finder. Each view is required and cast to its
 * field's type, and reset nulls all three fields.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SearchListAdapter$ViewHolder$$ViewInjector<T extends SearchListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.item_type_image, "field 'imageType'");
    target.imageType = finder.castView(view, R.id.item_type_image, "field 'imageType'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.imageType = null;
  }
}
