/*
 * Shows a strip of photo thumbnails tied to a ViewPager: each item loads its image, and only the
 * item whose position equals the pager's current item shows the overlay image. setItems replaces
 * the whole list and redraws. When an item has neither a thumbnail nor a full URL and its source
 * type is DROPBOX, its media is fetched through MediaRepository. The image is loaded from the
 * callback's result only if the holder still shows that same item. Loads wait for layout when the
 * view is not yet sized, and recycling cancels Picasso requests on the image.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUtils;
import unnamed.MediaCallback;
import unnamed.MediaRepository;
import unnamed.MediaSource;

public class PhotoPlayerScrollViewAdapter extends RecyclerView.Adapter<PhotoPlayerScrollViewAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image) ImageView image;
        @InjectView(R.id.overlay_image) ImageView overlayImage;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.inject(this, root);
        }
    }

    private final List<MediaInfo> items = new ArrayList<MediaInfo>();
    /**
     * Read on each bind to decide overlay visibility; an item bound before the pager's page
     * changes keeps its overlay state until it is rebound.
     */
    private final ViewPager pager;

    public PhotoPlayerScrollViewAdapter(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Loads url at once when ImageUtils.isSized reports the image as sized; otherwise it waits for
     * the first layout change with a nonzero width or height, then removes the listener so the
     * load happens only once.
     */
    private void loadImage(final ViewHolder holder, final String url) {
        if (!ImageUtils.isSized(holder.image)) {
            holder.image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v.getWidth() > 0 || v.getHeight() > 0) {
                        v.removeOnLayoutChangeListener(this);
                        ImageUtils.loadImage((ImageView) v, url, R.drawable.default_photo);
                    }
                }
            });
        } else {
            ImageUtils.loadImage(holder.image, url, R.drawable.default_photo);
        }
    }

    /**
     * Copies the given elements into the adapter's own list and redraws every item; a null
     * argument throws from addAll.
     */
    public void setItems(List<MediaInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public MediaInfo getItem(int position) {
        // Returns null for any position outside the list, including RecyclerView.NO_POSITION (-1),
        // so the fetch callback can compare the result without its own range check.
        return (position < 0 || position >= getItemCount()) ? null : items.get(position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.square_image_player, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MediaInfo info = items.get(position);
        final String url;
        if (!TextUtils.isEmpty(info.getThumbnailUrl())) {
            url = info.getThumbnailUrl();
        } else {
            url = info.getUrl();
        }
        // url is empty only when both the thumbnail and the full URL are empty; only DROPBOX items
        // are fetched, and other sources go straight to loadImage with that empty url.
        if (TextUtils.isEmpty(url) && info.getSourceType() == MediaSource.DROPBOX) {
            // Shows the default photo during the fetch, but only when the view is already sized.
            if (ImageUtils.isSized(holder.image)) {
                Picasso.with(holder.image.getContext()).load(R.drawable.default_photo).into(holder.image);
            }
            // Held as the identity that the callback compares against when the fetched media
            // arrives.
            final MediaInfo requested = info;
            MediaRepository.getInstance().fetchMedia(new MediaCallback() {
                @Override
                public void onMediaLoaded(MediaInfo info) {
                    // When the fetch returns, the holder may have been recycled for another item;
                    // getAdapterPosition gives its current position, getItem maps an invalid one
                    // to null, and the reference check drops results for any other item. The
                    // fetched info's full URL is used, not its thumbnail.
                    if (getItem(holder.getAdapterPosition()) == requested) {
                        loadImage(holder, info.getUrl());
                    }
                }

                @Override
                public void onMediaStatus(int reason) {
                    // No Op
                }
            }, info);
        } else {
            loadImage(holder, url);
        }
    
        // Set both ways on every bind because a recycled holder keeps the overlay state from its
        // previous item.
        if (position == pager.getCurrentItem()) {
            holder.overlayImage.setVisibility(View.VISIBLE);
        } else {
            holder.overlayImage.setVisibility(View.GONE);
        }
    }
}
