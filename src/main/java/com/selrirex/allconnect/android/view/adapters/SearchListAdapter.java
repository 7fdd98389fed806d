/*
 * Shows search suggestions in a RecyclerView, ordered by where the current query appears in each
 * title. addItem inserts into the sorted list and announces the item at the index where it landed.
 * compareByQuery reads the query field and sets that order. bindItem fills in the title and
 * subtitle and picks a type icon from the suggestion's icon value. Item ids come from the hash of
 * each suggestion's id.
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

import unnamed.Logger;
import unnamed.SearchPresenter2;
import unnamed.SortedList;

public class SearchListAdapter extends RecyclerView.Adapter {
    /**
     * Read by compareByQuery each time two suggestions are compared.
     */
    private String query = "";
    // Items are kept ordered by where the query appears in their titles
    private final SortedList<SearchPresenter2.Suggestion> items = new SortedList<>(
            (o1, o2) -> compareByQuery(o1, o2));

    @SuppressWarnings("unused")
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row view, kept alongside the injected child views.
         */
        public View view;
        @InjectView(R.id.title)
        public TextView title;
        @InjectView(R.id.subtitle)
        public TextView subtitle;
        @InjectView(R.id.item_type_image)
        public ImageView imageType;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.inject(this, itemView);
        }
    }

    public void bindItem(final ViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        holder.subtitle.setText(items.get(position).getSubtitle());
        // Maps the icon values 1 to 6 to drawables. Any other value sets no image.
        switch (items.get(position).getIconResId()) {
            case 1:
                holder.imageType.setImageResource(R.drawable.music_search_artist);
                break;
            case 2:
                holder.imageType.setImageResource(R.drawable.music_search_album);
                break;
            case 3:
                holder.imageType.setImageResource(R.drawable.music_search_playlist);
                break;
            case 4:
                holder.imageType.setImageResource(R.drawable.music_search_song);
                break;
            case 5:
                holder.imageType.setImageResource(R.drawable.search_video);
                break;
            case 6:
                holder.imageType.setImageResource(R.drawable.search_photo);
                break;
        }
    }

    public SearchListAdapter() {
    }

    public void clear() {
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(SearchPresenter2.Suggestion mediaInfo) {
        // The sorted list decides where the item lands.
        items.add(mediaInfo);
        // indexOf finds the position after the add, so the insert notice matches where the row now
        // is.
        notifyItemInserted(items.indexOf(mediaInfo));
    }

    public void setQuery(String q) {
        this.query = q;
    }

    private int compareByQuery(SearchPresenter2.Suggestion o1, SearchPresenter2.Suggestion o2) {
        Logger.log("mediainfos to compare: %s, %s", getTitle(o1), getTitle(o2));
        int i1 = getTitle(o1).toLowerCase().indexOf(query);
        int i2 = getTitle(o2).toLowerCase().indexOf(query);
        Logger.log("Indexes: %d, %d", i1, i2);
        // A smaller match index sorts first, and ties are broken by the lowercased titles. For
        // example, with query "ro", "Rock" (0) comes before "Bro" (1), while "Robe" and "Rock"
        // (both 0) are ordered alphabetically.
        return i1 == i2 ?
                getTitle(o1).toLowerCase().compareTo(getTitle(o2).toLowerCase()) :
                i1 - i2;
    }

    private String getTitle(SearchPresenter2.Suggestion o) {
        return o.getTitle();
    }

    public SearchPresenter2.Suggestion getItem(int pos) {
        return items.get(pos);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is derived from the suggestion's own id, so it follows the item rather than its
        // place in the sorted list.
        return items.get(position).getId().hashCode();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }
}
