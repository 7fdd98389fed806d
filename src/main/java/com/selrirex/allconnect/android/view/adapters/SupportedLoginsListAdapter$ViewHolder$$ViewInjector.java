/*
 * Ties a login row's views to its holder. The name text and the icon are required and looked up by
 * id, while subtitle, info and logout use an optional lookup that tolerates their absence from the
 * layout, which is why the adapter checks those three fields for null before use. reset sets all
 * five fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class SupportedLoginsListAdapter$ViewHolder$$ViewInjector<T extends SupportedLoginsListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'sourceName'");
    target.sourceName = finder.castView(view, R.id.name, "field 'sourceName'");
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
