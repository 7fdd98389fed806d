/*
 * Wires a SupportedSourcesListAdapter.ViewHolder to its row layout. inject finds each view by
 * resource id and casts it into the matching holder field, and reset sets all five fields back to
 * null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SupportedSourcesListAdapter$ViewHolder$$ViewInjector<T extends SupportedSourcesListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'sourceName'");
    target.sourceName = finder.castView(view, R.id.name, "field 'sourceName'");
    // An optional lookup leaves its field null when the view is missing, which is why the adapter
    // null-checks subtitle, info and logout. Name and icon are required lookups and make inject
    // fail instead.
    view = finder.findOptionalView(source, R.id.subtitle, null);
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.icon, "field 'sourceIcon'");
    target.sourceIcon = finder.castView(view, R.id.icon, "field 'sourceIcon'");
    view = finder.findOptionalView(source, R.id.channel_info, null);
    target.info = finder.castView(view, R.id.channel_info, "field 'info'");
    view = finder.findOptionalView(source, R.id.logout_btn, null);
    target.logout = finder.castView(view, R.id.logout_btn, "field 'logout'");
  }

  @Override public void reset(T target) {
    target.sourceName = null;
    target.subtitle = null;
    target.sourceIcon = null;
    target.info = null;
    target.logout = null;
  }
}
