/*
 * Shows MediaInfo thumbnails in a RecyclerView, inflating each row from the same layout as the
 * top-rated list and passing row clicks to an optional listener. Binding loads the thumbnail at
 * once when the image view already has a size. Otherwise it attaches a layout listener, keeps it
 * on the holder and replaces it on the next bind. Recycling marks the holder and cancels any
 * pending Picasso load for its image.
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
import java.util.List;

import unnamed.ImageLayoutListener;
import unnamed.ImageUtils;

/**
 * Recycler view adapter for x feature items.
 */
public class XFeatureContentsAdapter extends RecyclerView.Adapter<XFeatureContentsAdapter.ViewHolder> {

    /**
     * Items shown by position; getItemCount reports its size.
     */
    private List<MediaInfo> items = new ArrayList<>();
    private XFeatureItemListener listener;

    public interface XFeatureItemListener {
        void onItemClick(final MediaInfo mediaInfo, final int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.image)
        ImageView image;

        @InjectView(R.id.rating)
        TextView rating;

        /** Set once the holder has been recycled. */
        private boolean reycled = false;

        /** Layout listener last added to wait for the image to be sized. */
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
        // The click reports the item and position captured at bind time.
        holder.itemView.setOnClickListener(v -> onItemClicked(mediaInfo, position, v));
        bindMediaInfo(holder, mediaInfo);
    }

    private void onItemClicked(MediaInfo mediaInfo, int position, View v) {
        // Clicks are ignored while no listener is set.
        if (listener != null) {
            listener.onItemClick(mediaInfo, position);
        }
    }

    private void bindMediaInfo(final ViewHolder holder, final MediaInfo mediaInfo) {
        final ImageView image = holder.image;
        final String thumbUrl = mediaInfo.getThumbnailUrl();


        // Detaches the listener from a previous binding, which holds the older item's URL, before
        // deciding how to load this one.
        if (holder.layoutListener != null) {
            image.removeOnLayoutChangeListener(holder.layoutListener);
            holder.layoutListener = null;
        }
        // When the image has no size yet, loading waits for a layout pass through a listener
        // carrying this URL.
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
        // Cancels a pending load into this ImageView so a late image does not appear in the reused
        // row.
        Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
