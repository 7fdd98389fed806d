/*
 * Shows a growing list of media items as image tiles with a wow count and reports taps to a single
 * listener. Items arrive one at a time through addItem or are all dropped by clear. Each bind
 * attaches a handler from ItemClickFactory that calls back through the static onItemClick into the
 * private handler, which forwards to the listener if one is set. Images load at once when the view
 * is already sized and otherwise after layout.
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

import com.squareup.picasso.Picasso;
import com.selrirex.streambels.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.MediaInfoHelper;
import unnamed.ItemClickFactory;
import unnamed.ImageLoadListener;
import unnamed.ImageUtils;

public class LatestUploadsAdapter extends RecyclerView.Adapter<LatestUploadsAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onMediaClicked(MediaInfo mediaInfo, int pos);
    }

    /**
     * Backing list; each change below is paired with the matching notify call so the RecyclerView
     * stays in step with it.
     */
    private final List<MediaInfo> items = new ArrayList<>();
    private ItemClickListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_latest_uploads_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        MediaInfo mediaInfo = items.get(i);
        // The handler captures position i at bind time, so it reports the row's position as of its
        // last bind.
        viewHolder.itemView.setOnClickListener(ItemClickFactory.create(this,mediaInfo, i));

        bindMediaInfo(viewHolder, mediaInfo);
    }

    private void onItemClicked(MediaInfo mediaInfo, int pos, View v) {
        if (listener != null)
            listener.onMediaClicked(mediaInfo, pos);
    }

    private void bindMediaInfo(ViewHolder vh, MediaInfo mediaInfo) {
        ImageView image = vh.image;
        String imageUrl = mediaInfo.getUrl();

        // A wow count of 12, for example, is shown as "12 wow!".
        vh.rating.setText(String.format("%d wow!", MediaInfoHelper.getWowCount(mediaInfo)));

        if (!ImageUtils.isSized(image)) {
            image.addOnLayoutChangeListener(new ImageLoadListener(this, imageUrl));
        } else {
            ImageUtils.loadImage(image, imageUrl, R.drawable.default_content_loading);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        viewHolder.setRecycled(true);

        Picasso picasso = Picasso.with(viewHolder.image.getContext());
        // Cancels any pending Picasso load into this image so that a late result cannot land in a
        // holder now showing another item.
        picasso.cancelRequest(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(MediaInfo mediaInfo) {
        items.add(mediaInfo);
        // The item is appended, so its index is the new size minus one.
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        // The size is read before clearing; with 4 items this reports removal of positions 0 to 3.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public List<MediaInfo> getItems() {
        // Read-only view over the live list, so callers see later changes but cannot modify it.
        return Collections.unmodifiableList(items);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private boolean recycled = false;
        @InjectView(R.id.image) ImageView image;
        @InjectView(R.id.rating) TextView rating;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }

        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }
    }

    public static void onItemClick(LatestUploadsAdapter adapter, MediaInfo mediaInfo, int pos, View v) {
        adapter.onItemClicked(mediaInfo, pos, v);
    }

}
