/*
 * Binds the nine views of a PlaylistsAdapter.ViewHolder from the item view by resource id: the
 * thumbnail container, title, subtitle, queue button, the four corner icons and the clickable
 * container. Each lookup is required and carries a field description that names the field in the
 * failure raised when its id is not found. Each view found is cast to the field's declared type
 * before it is assigned.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

public class PlaylistsAdapter$ViewHolder$$ViewInjector<T extends PlaylistsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumbs_container, "field 'thumbsContainer'");
    target.thumbsContainer = finder.castView(view, R.id.thumbs_container, "field 'thumbsContainer'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.queue_btn, "field 'queueBtn'");
    target.queueBtn = finder.castView(view, R.id.queue_btn, "field 'queueBtn'");
    view = finder.findRequiredView(source, R.id.playlist_icon_left_top, "field 'iconLeftTop'");
    target.iconLeftTop = finder.castView(view, R.id.playlist_icon_left_top, "field 'iconLeftTop'");
    view = finder.findRequiredView(source, R.id.playlist_icon_right_top, "field 'iconRightTop'");
    target.iconRightTop = finder.castView(view, R.id.playlist_icon_right_top, "field 'iconRightTop'");
    view = finder.findRequiredView(source, R.id.playlist_icon_left_bottom, "field 'iconLeftBottom'");
    target.iconLeftBottom = finder.castView(view, R.id.playlist_icon_left_bottom, "field 'iconLeftBottom'");
    // The bottom-right field is spelled iconRightBototm, and the description string repeats that
    // spelling, so a failed lookup names the real field.
    view = finder.findRequiredView(source, R.id.playlist_icon_right_bottom, "field 'iconRightBototm'");
    target.iconRightBototm = finder.castView(view, R.id.playlist_icon_right_bottom, "field 'iconRightBototm'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
  }

  /**
   * Nulls all nine fields so the holder drops its references to the item's views.
   */
  @Override public void reset(T target) {
    target.thumbsContainer = null;
    target.title = null;
    target.subtitle = null;
    target.queueBtn = null;
    target.iconLeftTop = null;
    target.iconRightTop = null;
    target.iconLeftBottom = null;
    target.iconRightBototm = null;
    target.container = null;
  }
}
