/*
 * Shows a grid of playlists, each with a title, a queue button and up to four corner thumbnails
 * taken from the first four media of that playlist. Each item is a pair of a PlaylistInfo and its
 * media list; addPlaylist appends with one insertion notice and clear removes everything with a
 * range notice. Taps on the container or the queue button go to an optional listener with the
 * playlist and its bound position. Thumbnails load from each media's thumbnail URL, and when that
 * URL is empty ImageUtils.loadMediaArt is also called with the shared AlbumArtLoader.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumArtLoader;
import unnamed.ImageUtils;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.thumbs_container) LinearLayout thumbsContainer;
        @InjectView(R.id.title) TextView title;
        @InjectView(R.id.subtitle) TextView subtitle;
        @InjectView(R.id.queue_btn) ImageView queueBtn;

        @InjectView(R.id.playlist_icon_left_top) ImageView iconLeftTop;
        @InjectView(R.id.playlist_icon_right_top) ImageView iconRightTop;
        @InjectView(R.id.playlist_icon_left_bottom) ImageView iconLeftBottom;
        @InjectView(R.id.playlist_icon_right_bottom) ImageView iconRightBototm;
        @InjectView(R.id.container) ViewGroup container;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.inject(this, root);
        }
    }

    public interface PlaylistClickListener {
        void onPlaylistClick(PlaylistInfo info, int position);
        void onQueueClick(PlaylistInfo info, int position);
    }

    /**
     * In each pair, first is the playlist and second is its media, whose order decides which
     * corner each thumbnail fills.
     */
    protected final List<Pair<PlaylistInfo, List<MediaInfo>>> items = new ArrayList<Pair<PlaylistInfo, List<MediaInfo>>>();
    /**
     * Passed unchanged to ImageUtils.loadMediaArt for media that have no thumbnail URL.
     */
    private final AlbumArtLoader albumArtLoader;
    protected PlaylistClickListener listener;

    public PlaylistsAdapter(AlbumArtLoader albumArtLoader) {
        this.albumArtLoader = albumArtLoader;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.grid_item_playlist, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PlaylistInfo playlist = items.get(position).first;
        holder.title.setText(playlist.getTitle());
        // Cleared on each bind so a recycled holder does not keep text from another playlist.
        holder.subtitle.setText("");
        // Both click listeners are replaced on every bind and capture this bind's playlist and
        // position; the listener field is read at click time, so a later setListener applies
        // without a rebind.
        holder.queueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQueueClick(playlist, position);
                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlaylistClick(playlist, position);
                }
            }
        });

        // All four corners are cleared first, so a playlist with fewer than four media leaves the
        // unused corners empty instead of showing art from a recycled holder.
        int count = 0;
        holder.iconLeftTop.setImageDrawable(null);
        holder.iconRightTop.setImageDrawable(null);
        holder.iconLeftBottom.setImageDrawable(null);
        holder.iconRightBototm.setImageDrawable(null);
        ImageView iconView = null;
        for (final MediaInfo media: items.get(position).second) {
            // count picks the corner in the order left-top, right-top, left-bottom, right-bottom.
            // Example: with three media the right-bottom icon stays empty, and a fifth media
            // reaches count 4, matches no case, and breaks the loop before anything is loaded for
            // it.
            switch(count){
                case 0:
                    iconView = holder.iconLeftTop;
                    break;
                case 1:
                    iconView = holder.iconRightTop;
                    break;
                case 2:
                    iconView = holder.iconLeftBottom;
                    break;
                case 3:
                    iconView = holder.iconRightBototm;
                    break;
            }
            if (count == 4) {
                break;
            }
            count++;
            if (iconView != null) {
                final String thumbUrl = media.getThumbnailUrl();
                // An unsized icon defers loadImage to its next layout change; this listener
                // removes itself on the first change without checking that the size is now
                // nonzero.
                if (!ImageUtils.isSized(iconView)) {
                    iconView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            v.removeOnLayoutChangeListener(this);
                            ImageUtils.loadImage((ImageView) v, thumbUrl, R.drawable.default_album_art);
                        }
                    });
                    // With an empty thumbnail URL, loadMediaArt is started right away, before the
                    // deferred loadImage runs.
                    if (TextUtils.isEmpty(thumbUrl)) {
                        ImageUtils.loadMediaArt(iconView, media, albumArtLoader);
                    }
                } else {
                    // A sized icon loads at once, and loadMediaArt follows loadImage when the
                    // thumbnail URL is empty.
                    ImageUtils.loadImage(iconView, thumbUrl, R.drawable.default_album_art);
                    if (TextUtils.isEmpty(thumbUrl)) {
                        ImageUtils.loadMediaArt(iconView, media, albumArtLoader);
                    }
                }
            }
        }
    }

    public void setListener(PlaylistClickListener listener) {
        this.listener = listener;
    }

    public void addPlaylist(Pair<PlaylistInfo, List<MediaInfo>> playlist) {
        items.add(playlist);
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        // The count is read before clearing so that the removal notice covers every former item.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

}
