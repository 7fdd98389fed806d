/*
 * Feeds a RecyclerView with MediaInfo rows, each showing a thumbnail and a rating line, and
 * reports row clicks to one optional listener. Callers fill the list through add and clear, which
 * notify the view of the exact changed range. Binding loads the thumbnail at once when the image
 * view already has a size; otherwise it parks a layout listener on the holder until it has one.
 * Recycling removes that listener and cancels any pending Picasso load, so a reused holder starts
 * without leftover image work.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.streambels.R;
import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ImageLayoutListener;
import unnamed.ImageUtils;
import unnamed.MediaInfoHelper;

/**
 * Shows "top rated" items together with their rating count.
 */
public class TopRatedAdapter extends RecyclerView.Adapter<TopRatedAdapter.ViewHolder> {

    /**
     * Backing list for getItemCount and binding; only add and clear change it.
     */
    private final List<MediaInfo> items = new ArrayList<>();
    private TopRatedItemListener listener;

    public interface TopRatedItemListener {
        void onItemClick(final MediaInfo mediaInfo, final int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.image)
        ImageView image;

        @InjectView(R.id.rating)
        TextView rating;

        /** Set once the holder has been recycled. */
        private boolean reycled = false;

        /** Layout listener last added to load this holder's image, if any. */
        private View.OnLayoutChangeListener layoutListener;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void setRecycled(boolean reycled) {
            this.reycled = reycled;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_latest_uploads_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MediaInfo mediaInfo = items.get(position);
        // The lambda captures this binding's item and position, so a click reports them as they
        // were when the row was bound.
        holder.itemView.setOnClickListener(v -> onItemClicked(mediaInfo, position, v));
        bindMediaInfo(holder, mediaInfo);
    }

    private void onItemClicked(MediaInfo mediaInfo, int position, View v) {
        if (listener != null) {
            listener.onItemClick(mediaInfo, position);
        }
    }

    private void bindMediaInfo(final ViewHolder holder, final MediaInfo mediaInfo) {
        final ImageView image = holder.image;
        final String thumbUrl = mediaInfo.getThumbnailUrl();
        // For a rating of 12 the text reads "12 wow!".
        holder.rating.setText(String.format("%d wow!", MediaInfoHelper.getRating(mediaInfo)));

        // A listener kept from an earlier binding was built with that item's URL, so it is
        // detached before this item's image is handled.
        if (holder.layoutListener != null) {
            image.removeOnLayoutChangeListener(holder.layoutListener);
            holder.layoutListener = null;
        }
        if (!ImageUtils.isSized(image)) {
            // the view is not laid out yet.
            holder.layoutListener = new ImageLayoutListener(thumbUrl);
            image.addOnLayoutChangeListener(holder.layoutListener);
        }
        else {
            // we know the view dimensions at this time.
            ImageUtils.loadImage(image, thumbUrl, 2130837714);
        }
    }

    @Override
    public void onViewRecycled(final ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.setRecycled(true);
        if (holder.layoutListener != null) {
            holder.image.removeOnLayoutChangeListener(holder.layoutListener);
            holder.layoutListener = null;
        }
        // Picasso.cancelRequest drops a pending load into this ImageView so it cannot land in a
        // row that now shows other data.
        Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(final TopRatedItemListener listener) {
        this.listener = listener;
    }

    public void add(final MediaInfo item) {
        items.add(item);
        // Index of the appended item: after adding to a 3-item list the size is 4, so position 3
        // is reported.
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        // The count is taken before clearing, since afterwards the size is 0 and the removal range
        // would be empty.
        final int itemCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public List<MediaInfo> getItems() {
        // Read-only view of the live list: callers cannot change it, but it reflects later add and
        // clear calls.
        return Collections.unmodifiableList(items);
    }
}
