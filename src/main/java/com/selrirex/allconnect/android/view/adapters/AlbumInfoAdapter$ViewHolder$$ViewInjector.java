/*
 * Connects the four views of an album row to the matching fields of an
 * AlbumInfoAdapter.ViewHolder, and disconnects them again. inject finds each view by its id in the
 * source through the ButterKnife finder, casts it to the field's type and stores it. reset sets
 * the same four fields back to null, so the holder no longer refers to those views.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class AlbumInfoAdapter$ViewHolder$$ViewInjector<T extends AlbumInfoAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView throws when the id is missing, and the quoted text names the field. Every
    // layout that this holder is built from must therefore contain all four ids.
    target.title = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.subtitle = finder.castView((View) finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'"), R.id.subtitle, "field 'subtitle'");
    target.albumArt = finder.castView((View) finder.findRequiredView(source, R.id.thumb, "field 'albumArt'"), R.id.thumb, "field 'albumArt'");
    target.queueBtn = finder.castView((View) finder.findRequiredView(source, R.id.queue_btn, "field 'queueBtn'"), R.id.queue_btn, "field 'queueBtn'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.albumArt = null;
    target.queueBtn = null;
  }
}
