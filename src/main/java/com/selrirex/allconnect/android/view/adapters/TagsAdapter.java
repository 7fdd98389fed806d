/*
 * Shows tags as tiles with a thumbnail and an upper-cased hashtag label, and reports the tapped
 * tag and its position to a TagClickListener. Each bind attaches a handler from TagClickFactory
 * that comes back through the static onTagItemClick into the private handler. The thumbnail URL
 * joins the tag's base URL with the small variant of its first image, and loading waits for layout
 * when the image view is not yet sized.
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
import com.selrirex.allconnect.android.model.ImageThumbnailsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.TagEntry;
import unnamed.TagClickFactory;
import unnamed.TagImageLoadListener;
import unnamed.ImageUtils;
import unnamed.Logger;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

    public interface TagClickListener {
        void onTagSelected(TagEntry tag, int pos);
    }

    private final List<TagEntry> items = new ArrayList<>();

    private TagClickListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_tags_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        TagEntry tag = items.get(i);
        // Position i is fixed at bind time and reported unchanged on tap.
        viewHolder.itemView.setOnClickListener(TagClickFactory.create(this,tag, i));

        bindTag(viewHolder, tag);
    }

    private void onTagClicked(TagEntry tag, int pos, View v) {
        if (listener != null)
            listener.onTagSelected(tag, pos);
    }

    private void bindTag(ViewHolder vh, TagEntry tag) {
        ImageView image = vh.image;

        // The tag model and its image list are expected to be non-null; only the list's size is
        // checked.
        List<ImageThumbnailsModel> images = tag.getTagModel().getImages();
        Logger.debug("images=%s", images);

        String imageUrl = "";
        // With no images the URL stays empty and goes to the loader as is; with several images,
        // only the first one's small path is appended to the base URL.
        if (images.size() > 0) {
            imageUrl = tag.getBaseUrl() + images.get(0).getSmall();
        }

        // A tag "cats" becomes "#CATS", because the prefix is added before upper-casing.
        vh.tag.setText(String.format("#%s", tag.getTagModel().getTag()).toUpperCase());
        if (!ImageUtils.isSized(image)) {
            image.addOnLayoutChangeListener(new TagImageLoadListener(this, imageUrl));
        } else {
            ImageUtils.loadImage(image, imageUrl, R.drawable.default_content_loading);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        viewHolder.setRecycled(true);

        Picasso picasso = Picasso.with(viewHolder.image.getContext());
        // Cancels the pending Picasso load for this image before the holder is reused.
        picasso.cancelRequest(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(TagClickListener listener) {
        this.listener = listener;
    }

    public void addItem(TagEntry tag) {
        items.add(tag);
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        int size = items.size();
        items.clear();
        // The size is captured first so the removed range covers every former row.
        notifyItemRangeRemoved(0, size);
    }

    public List<TagEntry> getItems() {
        return Collections.unmodifiableList(items);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private boolean recycled = false;
        @InjectView(R.id.image) ImageView image;
        @InjectView(R.id.tag) TextView tag;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }

        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }
    }

    public static void onTagItemClick(TagsAdapter adapter, TagEntry tag, int pos, View v) {
        adapter.onTagClicked(tag, pos, v);
    }

}
