/*
 * Shows a flat list of videos, each row with a thumbnail, a title, a formatted duration and a
 * queue button. addMedia appends items one at a time, and clear removes them all. Each bind loads
 * the thumbnail through ImageUtils, waiting for layout if the view has no size yet, and recycling
 * cancels any Picasso request still pending for that view. Row and queue clicks reach the
 * VideoActionListener when one is set.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.VideoMedia;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ImageUtils;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>  {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.thumb)
        ImageView thumb;
        @InjectView(R.id.queue_btn)
        ImageView queueBtn;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.subtitle)
        TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Read only in inflateViewHolder, so a change affects holders created afterwards, not rows
     * already on screen.
     */
    private int columnCount = 1;
    private final List<MediaInfo> items = new ArrayList<MediaInfo>();
    private VideoActionListener listener = null;

    public VideoAdapter() {

    }

    public interface VideoActionListener {

        void onVideoSelected(MediaInfo item);
        void onVideoQueued(MediaInfo item);

    }

    /**
     * Both notify methods drop the click when no listener is set.
     */
    private void notifyQueue(MediaInfo item, View view) {
        if (listener != null) {
            listener.onVideoQueued(item);
        }
    }

    private void notifySelect(MediaInfo item, View view) {
        if (listener != null) {
            listener.onVideoSelected(item);
        }
    }

    /**
     * Calls super.onViewRecycled directly because onViewRecycled delegates here and calling it
     * would recurse. Cancelling the Picasso request keeps a late load from landing in a view that
     * now shows another video.
     */
    public void detachThumb(ViewHolder holder) {
        super.onViewRecycled(holder);
        Picasso.with(holder.thumb.getContext()).cancelRequest(holder.thumb);
    }

    public void bind(final ViewHolder holder, final int position) {
        MediaInfo item = items.get(position);
        String url = "";
        boolean isThumbnail = false;

        // Only a null thumbnail URL falls back to the full URL. An empty one is still passed on as
        // a thumbnail.
        if (item.getThumbnailUrl() == null) {
            url = item.getUrl();
        }
        else {
            isThumbnail = true;
            url = item.getThumbnailUrl();
        }

        // Defer loading until the thumbnail view has a size
        if (!ImageUtils.isSized(holder.thumb)) {
            final String finalUrl = url;
            final boolean finalIsThumbnail = isThumbnail;
            holder.thumb.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener stays until the view gets a nonzero width or height, so a
                    // layout with zero size keeps waiting.
                    if (v.getWidth() > 0 || v.getHeight() > 0) {
                        v.removeOnLayoutChangeListener(this);
                        ImageUtils.loadThumbnail((ImageView) v, finalUrl, finalIsThumbnail, R.drawable.default_videos);
                    }
                }
            });
        } else {
            ImageUtils.loadThumbnail(holder.thumb, url, isThumbnail, R.drawable.default_videos);
        }

        holder.title.setText(item.getTitle());

        VideoMedia videoMedia = item.getVideoMedia();
        // A zero duration clears the subtitle.
        if (videoMedia != null && videoMedia.getDuration() != 0) {
            holder.subtitle.setText(AppUtils.formatDuration(videoMedia.getDuration()));
        } else {
            holder.subtitle.setText("");
        }
        // Both lambdas capture this item, so clicks report the video bound here, and each bind
        // replaces both listeners.
        holder.itemView.setOnClickListener(v -> notifySelect(item, v));
        holder.queueBtn.setOnClickListener(v -> notifyQueue(item, v));
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    public void clear() {
        int size = items.size();
        items.clear();
        // The size is taken before clearing so the removed range covers every former row.
        notifyItemRangeRemoved(0, size);
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        detachThumb(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        context.getResources();
        final View v;
        // A column count of 1 inflates grid_item_video and any other count inflates the two-line
        // list layout. Both layouts must contain the four required ids.
        if (columnCount == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.grid_item_video, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.list_item_two_line_img, parent, false);
        }
        return new ViewHolder(v);
    }

    public void addMedia(MediaInfo item) {
        items.add(item);
        // Items go at the end, so the inserted position is the new last index.
        notifyItemInserted(items.size() - 1);
    }
}
