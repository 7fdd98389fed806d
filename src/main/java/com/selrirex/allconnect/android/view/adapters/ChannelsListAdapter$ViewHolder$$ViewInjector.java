/*
 * Connects the name text view and the icon image view of a channel row to the fields of a
 * ChannelsListAdapter.ViewHolder. inject finds both by id and casts them, and reset clears both
 * fields to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class ChannelsListAdapter$ViewHolder$$ViewInjector<T extends ChannelsListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Both lookups are required and throw if R.id.name or R.id.icon is missing from the row.
    target.sourceName = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'sourceName'"), R.id.name, "field 'sourceName'");
    target.sourceIcon = finder.castView((View) finder.findRequiredView(source, R.id.icon, "field 'sourceIcon'"), R.id.icon, "field 'sourceIcon'");
  }

  @Override public void reset(T target) {
    target.sourceName = null;
    target.sourceIcon = null;
  }
}
