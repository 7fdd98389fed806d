/*
 * Connects the five views of an artist cell to the fields of an ArtistsAdapter.ViewHolder: title,
 * subtitle, queue button, thumbnail and container. inject finds each view by id through the
 * ButterKnife finder and casts it to the field's type. reset clears all five fields to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class ArtistsAdapter$ViewHolder$$ViewInjector<T extends ArtistsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Each lookup is required and throws if its id is absent, with the quoted text naming the
    // field. R.layout.grid_item_artist must therefore contain every one of these ids.
    target.title = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.subtitle = finder.castView((View) finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'"), R.id.subtitle, "field 'subtitle'");
    target.queueBtn = finder.castView((View) finder.findRequiredView(source, R.id.queue_btn, "field 'queueBtn'"), R.id.queue_btn, "field 'queueBtn'");
    target.artistThumb = finder.castView((View) finder.findRequiredView(source, R.id.artist_thumbnail, "field 'artistThumb'"), R.id.artist_thumbnail, "field 'artistThumb'");
    target.container = finder.castView((View) finder.findRequiredView(source, R.id.container, "field 'container'"), R.id.container, "field 'container'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.queueBtn = null;
    target.artistThumb = null;
    target.container = null;
  }
}
