/*
 * Binds the icon, title and subtitle of a queue row to QueueAdapter.ViewHolder through
 * ButterKnife's Finder. The icon and title must exist in the row layout.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class QueueAdapter$ViewHolder$$ViewInjector<T extends QueueAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // findOptionalView is used for subtitle, so a layout without it leaves the field null, and
    // QueueAdapter.bindItem checks for that.
    view = finder.findOptionalView(source, R.id.subtitle, null);
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.icon = null;
    target.title = null;
    target.subtitle = null;
  }
}
