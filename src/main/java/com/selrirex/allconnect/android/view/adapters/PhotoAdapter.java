/*
 * Shows a grid of photos from a list of MediaInfo, loading each cell from its thumbnail URL or,
 * when that is empty, its full URL. Items are appended one at a time or cleared all at once, each
 * with a matching notification, and taps are reported by position to an optional listener. A
 * holder's first bind waits for its image view to be laid out before loading. After the holder has
 * been recycled, binds load at once, and recycling cancels any pending Picasso request on the
 * image.
 */
package com.selrirex.allconnect.android.view.adapters;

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
import java.util.Collections;
import java.util.List;

import unnamed.ImageUtils;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.image) ImageView image;
        /**
         * False until the holder is first recycled and never reset afterwards; onBindViewHolder
         * reads it to choose between deferred and immediate loading.
         */
        private boolean recycled = false;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.inject(this, root);
        }

        public ImageView getImage() { return image; }
        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }
        public boolean isRecycled() { return recycled; }
    }

    public interface OnPhotoClickListener {
        void onItemClick(int position);
    }

    private final List<MediaInfo> items = new ArrayList<>();
    private OnPhotoClickListener listener;

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // The size is read before clearing so that the removal notice covers every former item.
        int itemCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public void addItem(MediaInfo item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.setRecycled(true);
        // Cancels any Picasso request aimed at this image view, so a late result does not land in
        // the cell after it is rebound to another item.
        Picasso.with(holder.getImage().getContext()).cancelRequest(holder.getImage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<MediaInfo> getItems() {
        // Callers get a read-only view over the live list, so later adds and clears show through
        // it.
        return Collections.unmodifiableList(items);
    }

    @Override
    public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.grid_item_photo, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A new click listener is set on every bind and captures the position at bind time, which
        // is what gets reported; the listener field is read at click time, so null just drops the
        // tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null && v == holder.itemView) {
                    listener.onItemClick(position);
                }
            }
        });

        final MediaInfo info = items.get(position);
        final String url;
        // TextUtils.isEmpty treats null and "" alike, so either sends the bind to the full URL.
        if (!TextUtils.isEmpty(info.getThumbnailUrl())) {
            url = info.getThumbnailUrl();
        } else {
            url = info.getUrl();
        }
        // A holder that has not been recycled may not have a size yet, so loading waits for the
        // first layout pass that gives a nonzero width or height; the listener then removes itself
        // so the image loads only once.
        if (!holder.isRecycled()){
            holder.getImage().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v.getWidth() > 0 || v.getHeight() > 0) {
                        v.removeOnLayoutChangeListener(this);
                        ImageUtils.loadImage((ImageView) v, url, R.drawable.default_photo);
                    }
                }
            });
        } else {
            ImageUtils.loadImage(holder.getImage(), url, R.drawable.default_photo);
        }
    }

}
