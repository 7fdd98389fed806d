/*
 * Shows media items as two-line rows (title and artist) with a queue button, and lets a
 * fast-scroller jump by the first letter of the title. RecyclerView creates and fills rows through
 * onCreateViewHolder and onBindViewHolder, which hand off to inflateViewHolder and bind;
 * onViewRecycled undoes the click wiring. One ItemActionListener receives every click and can tell
 * a queue-button tap from a row tap. add and clear change the data list and report the exact
 * changed range, and the section lookup expects that list to be sorted by title.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.MediaSource;
import unnamed.MediaType2;

/**
 * Simple two line list with right image icon as adapter
 */
public class SongsListAdapter extends RecyclerView.Adapter implements SectionIndexer {

    /**
     * Index 0, "#", collects titles that do not start with a letter A to Z; the other 26 indexes
     * follow the alphabet, so index 3 is "D".
     */
    public final static String[] sectionLetters = {
            "#",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * The adapter owns this list and never replaces it; getData returns the live list, so edits
     * made through it send no change notices.
     */
    private final List<MediaInfo> data = new ArrayList<>();

    public List<MediaInfo> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.list_item_two_line_right_img, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bind((ViewHolder) viewHolder, i);
    }

    /**
     * Fills the row from the item at pos, whose audio media supplies the artist, and gives one
     * shared listener to both the queue button and the whole row. The listener keeps pos as it was
     * at bind time and looks the item up through getItem, which returns null rather than throwing
     * if the list has since shrunk.
     */
    public void bind(final ViewHolder holder, final int pos) {
        holder.title.setText(data.get(pos).getTitle());
        holder.subtitle.setText(data.get(pos).getAudioMedia().getArtist());
        View.OnClickListener viewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing the clicked view with the queue button is what tells a queue tap from
                // a row tap.
                if (v == holder.queueButton) {
                    listener.onQueueClicked(getItem(pos), pos);
                } else {
                    listener.onItemClicked(getItem(pos), pos);
                }
            }
        };
        holder.queueButton.setOnClickListener(viewListener);
        holder.view.setOnClickListener(viewListener);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        unbind((ViewHolder) viewHolder);
    }

    /**
     * Clearing both listeners releases the captured holder and position, so a recycled row cannot
     * report clicks for its old item.
     */
    public void unbind(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.queueButton.setOnClickListener(null);
        holder.view.setOnClickListener(null);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * view keeps the row root as the target for row clicks; inject then fills the three
         * annotated fields from the same row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.inject(this, itemView);
        }

        @InjectView(R.id.title)
        public TextView title;

        @InjectView(R.id.subtitle)
        public TextView subtitle;

        @InjectView(R.id.queue_btn)
        public ImageView queueButton;

        public View view;
    }

    /**
     * Notified when a list item or its queue button is clicked.
     */
    public interface ItemActionListener {
        void onItemClicked(MediaInfo mediaInfo, int pos);

        void onQueueClicked(MediaInfo mediaInfo, int pos);
    }

    private ItemActionListener listener;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * The size is read before clearing so the removal notice covers every old row; an empty list
     * reports a range of zero.
     */
    public void clear() {
        int size = data.size();
        data.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Positions outside the list give null instead of an exception, e.g. getItem(-1) or
     * getItem(size).
     */
    public MediaInfo getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    /**
     * Builds a throwaway key whose title is the section letter and binary-searches for it with a
     * case-insensitive title comparison, so data must already be sorted that way. A miss returns
     * minus the insertion point minus one, which is turned back into the insertion point: with
     * titles "Abba", "Cher", "Dido", section "B" returns -2, and -(-2 + 1) = 1, the first title
     * after B. The result equals the list size when every title sorts before the letter.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Return position of first entry in data set starting with section
        int position;
        // Section 0, "#", always maps to the top of the list and is never searched.
        if (sectionIndex == 0) {
            position = 0;
        } else {
            MediaInfo key = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, "", "image/jpeg").setTitle2(sectionLetters[sectionIndex]).build();
            position = Collections.binarySearch(data, key, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareByTitle((MediaInfo) o, (MediaInfo) o2);
                }

                public int compareByTitle(MediaInfo o1, MediaInfo o2) {
                    // Null titles compare as empty strings, so they sort before every letter.
                    String t1 = o1.getTitle() == null ? "" : o1.getTitle();
                    String t2 = o2.getTitle() == null ? "" : o2.getTitle();
                    return t1.compareToIgnoreCase(t2);
                }
            });

            if (position < 0) {
                position = -(position + 1);
            }
        }
        return position;
    }

    /**
     * Takes the first character of the title and matches it to a letter ignoring case; null or
     * empty titles, and first characters outside A to Z such as "7", fall back to section 0. For
     * "beatles", "b" matches "B" at index 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        final String title = data.get(position).getTitle();
        if (!TextUtils.isEmpty(title)) {
            final String sectionLetter = title.substring(0, 1);
            for (int i = 0; i < sectionLetters.length; i++) {
                if (sectionLetters[i].equalsIgnoreCase(sectionLetter)) {
                    section = i;
                    break;
                }
            }
        }
        return section;
    }

    /**
     * Appends at the end, so the sort order that section lookups expect is not kept here.
     */
    public void add(MediaInfo mediaInfo) {
        data.add(mediaInfo);
        notifyItemInserted(data.size() - 1);
    }
}
