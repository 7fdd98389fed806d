/*
 * Shows the user's shared media as image tiles with a wow count and an unshare button, and passes
 * taps on a tile or its button to a ShareListener. Each bind attaches two handlers from click
 * factories that call back through the public static entry points into the private handlers, which
 * do nothing when no listener is set. remove deletes the first item whose media id matches and
 * renumbers the rows after it, while addItem and clear append to and empty the list.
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
import com.selrirex.allconnect.android.view.utils.SquareImageView;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.MediaInfoHelper;
import unnamed.ShareItemClickFactory;
import unnamed.UnshareItemClickFactory;
import unnamed.ShareImageLoadListener;
import unnamed.ImageUtils;

public class MyShareAdapter extends RecyclerView.Adapter<MyShareAdapter.ViewHolder> {

    private final List<MediaInfo> items = new ArrayList<>();

    /**
     * Optional; taps are dropped while it is null.
     */
    private ShareListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_my_share_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        MediaInfo mediaInfo = items.get(i);
        viewHolder.itemView.setOnClickListener(ShareItemClickFactory.create(this,mediaInfo, i));
        // Both handlers capture position i at bind time, which is why remove has to rebind the
        // rows after a removed one.
        viewHolder.unshare.setOnClickListener(UnshareItemClickFactory.create(this, mediaInfo, i));

        bindMediaInfo(viewHolder, mediaInfo);
    }

    private void onShareClicked(MediaInfo mediaInfo, int pos, View v) {
        if (listener != null)
            listener.onShareItemSelected(mediaInfo, pos);
    }

    private void onUnshareClicked(MediaInfo mediaInfo, int pos, View v) {
        if (listener != null)
            listener.onUnshareRequested(mediaInfo, pos);
    }

    private void bindMediaInfo(ViewHolder vh, MediaInfo mediaInfo) {
        ImageView image = vh.image;
        String imageUrl = mediaInfo.getUrl();

        vh.rating.setText(String.format("%d wow!", MediaInfoHelper.getWowCount(mediaInfo)));

        if (!ImageUtils.isSized(image)) {
            image.addOnLayoutChangeListener(new ShareImageLoadListener(this, imageUrl));
        } else {
            ImageUtils.loadImage(image, imageUrl, R.drawable.default_content_loading);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        viewHolder.setRecycled(true);

        Picasso picasso = Picasso.with(viewHolder.image.getContext());
        // Cancels the Picasso load bound to this image so it cannot fill the recycled tile.
        picasso.cancelRequest(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void addItem(MediaInfo mediaInfo) {
        items.add(mediaInfo);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Returns true only if an item with this id was found and removed; id must not be null,
     * because equals is called on it.
     */
    public boolean remove(String id) {
        boolean deleted = false;

        for (int i = 0; i < items.size(); i++) {
            if (id.equals(MediaInfoHelper.getMediaId(items.get(i)))) {
                items.remove(i);
                notifyItemRemoved(i);
                // The rows after the removed one shift up and their captured positions go stale,
                // so they are rebound: with 5 items and a match at index 1, four remain and rows 1
                // to 3 are rebound.
                notifyItemRangeChanged(i, getItemCount() - i);

                deleted = true;
                // Stops at the first match, so any later items with the same id stay in the list.
                break;
            }
        }

        return deleted;
    }

    public void clear() {
        int size = items.size();
        // The size is taken before clear, since it is zero afterwards.
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public List<MediaInfo> getItems() {
        return Collections.unmodifiableList(items);
    }

    public static void onShareItemClick(MyShareAdapter adapter, MediaInfo mediaInfo, int pos, View v) {
        adapter.onShareClicked(mediaInfo, pos, v);
    }

    public static void onUnshareItemClick(MyShareAdapter adapter, MediaInfo mediaInfo, int pos, View v) {
        adapter.onUnshareClicked(mediaInfo, pos, v);
    }

    public interface ShareListener {
        void onShareItemSelected(MediaInfo mediaInfo, int pos);
        void onUnshareRequested(MediaInfo mediaInfo, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private boolean recycled = false;
        @InjectView(R.id.image) ImageView image;
        @InjectView(R.id.rating) TextView rating;
        @InjectView(R.id.unshare) SquareImageView unshare;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }

        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }
    }

}
