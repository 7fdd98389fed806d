/*
 * Connects the views of a file-browser row to a FileBrowserListGridAdapter.ViewHolder. The title
 * and icon are required. The subtitle and queue button are optional, so one holder type works with
 * layouts that lack them. reset clears all four fields to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class FileBrowserListGridAdapter$ViewHolder$$ViewInjector<T extends FileBrowserListGridAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.title = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    // findOptionalView leaves the field null when the id is absent. This is why the adapter checks
    // subtitle and queueBtn for null before using them.
    target.subtitle = finder.castView((View) finder.findOptionalView(source, R.id.subtitle, null), R.id.subtitle, "field 'subtitle'");
    target.icon = finder.castView((View) finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
    target.queueBtn = finder.castView((View) finder.findOptionalView(source, R.id.queue_btn, null), R.id.queue_btn, "field 'queueBtn'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.icon = null;
    target.queueBtn = null;
  }
}
