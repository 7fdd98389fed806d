/*
 * Lists media grouped by month and year, one RecyclerView row per group, kept newest first by a
 * SortedList ordered with comparePairs. Each bind builds a new ThumbnailGridAdapter that holds at
 * most columns items from the group, with a count overlay on the last tile when the group has
 * more. Clicks reach the TimelineListener from grid tiles (their listener is set while the row is
 * attached to the window), from the optional queue button, and, for video timelines only, from the
 * whole row. Each handler looks up its row by the adapter position at click time.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ImageUtils;
import unnamed.MediaType2;
import unnamed.SortedList;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {

    /**
     * This class is not static because its click handlers read the enclosing adapter's listener,
     * items and mediaType.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.subtitle)
        @Optional
        TextView subtitle;
        @InjectView(R.id.timeline_grid)
        @Optional
        GridView grid;
        @InjectView(R.id.queue_btn)
        @Optional
        View queueBtn;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
            if (queueBtn != null) {
                queueBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens. NO_POSITION, for example
                        // while the row is being removed, drops the click instead of indexing
                        // items with -1.
                        int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onItemQueued(items.get(position), position);
                        }
                    }
                });
            } if (MediaType2.VIDEO == mediaType) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onItemSelected(items.get(position), position, mediaType);
                        }
                    }
                });
            }
        }
    }

    /**
     * Calls super.onViewAttachedToWindow directly because onViewAttachedToWindow delegates here,
     * which avoids recursion. The position passed to onItemSelected is the index of the tile
     * within the grid, not the row position.
     */
    public void attachGridListener(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.grid != null) {
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int itemPosition = holder.getAdapterPosition();
                    if (listener != null && itemPosition >= 0) {
                        Pair<TimelineInfo, List<MediaInfo>> item = getItem(itemPosition);
                        listener.onItemSelected(item, position, mediaType);

                    }
                }
            });
        }
    }

    /**
     * Removing the grid listener on detach means off-screen rows deliver no selections. The next
     * attach installs a new listener.
     */
    public void detachGridListener(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.grid != null) {
            holder.grid.setOnItemClickListener(null);
        }
    }

    private final MediaType2 mediaType;

    /**
     * Tiles per row: bind adds at most this many items to a grid, and isOverlayPosition treats
     * columns - 1 as the last tile.
     */
    private final int columns;
    /**
     * Kept ordered by comparePairs, so indexes here are adapter positions, and they shift when a
     * row is inserted ahead of others.
     */
    private final List<Pair<TimelineInfo, List<MediaInfo>>> items = new SortedList<Pair<TimelineInfo, List<MediaInfo>>>(TimelineAdapter::comparePairs);

    public interface TimelineListener {

        void onItemSelected(Pair<TimelineInfo, List<MediaInfo>> item, int position, MediaType2 type);
        void onItemQueued(Pair<TimelineInfo, List<MediaInfo>> item, int position);

    }

    private TimelineListener listener;

    public TimelineAdapter(int columns, MediaType2 type) {
        this.mediaType = type;
        this.columns = columns;
    }

    // Orders by year and month, newest first
    private static int comparePairs(Pair<TimelineInfo, List<MediaInfo>> d1, Pair<TimelineInfo, List<MediaInfo>> d2) {
        int retVal = 0;
        // If either pair is null, the two compare as equal.
        if(d1 != null && d2 != null) {
            // The month becomes the fraction: March 2021 gives 2021.03 and December 2020 gives
            // 2020.12. Comparing date2 to date1 puts the larger, newer value first. The order
            // within a year holds for months up to 99.
            double date1 = (double)d1.first.getYear()+(double)d1.first.getMonth()/100;
            double date2 = (double)d2.first.getYear()+(double)d2.first.getMonth()/100;
            retVal = Double.compare(date2, date1);
        }
        return retVal;
    }

    /**
     * Feeds one row's GridView. mediaItems holds only the visible items, while count is the
     * group's full size and is used only for the overlay text.
     */
    public class ThumbnailGridAdapter extends BaseAdapter {
        private List<MediaInfo> mediaItems = new ArrayList<MediaInfo>();
        private final int count;
        private boolean overlayEnabled = false;

        private ThumbnailGridAdapter(int count) {
            this.count = count;
        }

        // The last tile shows the item count overlay when not all items fit
        private boolean isOverlayPosition(int position) {
            return overlayEnabled && position == columns - 1;
        }

        private View createItemView(ViewGroup parent, int position) {
            View view;
            if (isOverlayPosition(position)) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_image_with_overlay, parent, false);
                // The tag records which layout the view was inflated from, so getView can tell
                // whether a reused view fits its new position.
                view.setTag(true);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_image, parent, false);
                view.setTag(false);
            }
            return view;
        }

        public void setOverlayEnabled(boolean enabled) {
            this.overlayEnabled = enabled;
        }

        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = createItemView(parent, position);
            } else if (Boolean.valueOf(view.getTag().toString()) != isOverlayPosition(position)) {
                view = createItemView(parent, position);
            }
            final ImageView img = (ImageView) view.findViewById(R.id.image);
            final int placeholderId = MediaType2.VIDEO == mediaType ? R.drawable.video_default : R.drawable.photo_default;
            // Loading waits for the image's next layout. The listener removes itself before
            // loading, so each registration loads only once. An empty thumbnail URL falls back to
            // the item's full URL.
            img.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    String url = mediaItems.get(position).getThumbnailUrl();
                    if(TextUtils.isEmpty(url))
                        url = mediaItems.get(position).getUrl();
                    img.removeOnLayoutChangeListener(this);
                    ImageUtils.loadImage(img, url, placeholderId);
                }
            });

            if (isOverlayPosition(position)) {
                TextView overlay = (TextView) view.findViewById(R.id.overlay_text);
                // The overlay shows the group's full size. For example, 9 items with columns 4
                // puts the numberOfPhotos text for 9 on the fourth tile.
                overlay.setText(overlay.getResources().getQuantityString(R.plurals.numberOfPhotos, count, count));
            }
            return view;
        }

        public void addMedia(MediaInfo item) {
            mediaItems.add(item);
        }
    }



    /**
     * Runs on every bind and gives the grid a new adapter built from this group, so nothing from
     * the holder's previous row carries over.
     */
    public void bind(ViewHolder holder, int position) {
        Pair<TimelineInfo, List<MediaInfo>> item = items.get(position);
        TimelineInfo timeInfo = item.first;
        List<MediaInfo> mediaItems = item.second;
        String title = AppUtils.formatMonthYear(timeInfo.getMonth(), timeInfo.getYear());

        holder.title.setText(title);
        if (holder.subtitle != null) {
            Resources res = holder.subtitle.getResources();
            // The subtitle counts every item in the group, not just the tiles shown.
            int count = items.get(position).second.size();
            String subtitle = res.getQuantityString(R.plurals.numberOfVideos, count, count);
            holder.subtitle.setText(subtitle);
        }
        // For example, with columns 4: 6 items adds items 0 to 3 and turns the overlay on, while 3
        // or exactly 4 items adds them all with no overlay.
        int count = Math.min(mediaItems.size(), columns);
        ThumbnailGridAdapter gridAdapter = new ThumbnailGridAdapter(mediaItems.size());
        for (int i = 0; i < count; i++) {
            gridAdapter.addMedia(mediaItems.get(i));
        }
        if (mediaItems.size() > columns) {
            gridAdapter.setOverlayEnabled(true);
        }
        if (holder.grid != null) {
            holder.grid.setAdapter(gridAdapter);
        }
    }

    public void setListener(@Nullable TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * SortedList places the row by month, so the insertion is reported at that index.
     */
    public void addItem(TimelineInfo timeinfo, List<MediaInfo> mediaItems) {
        Pair<TimelineInfo, List<MediaInfo>> row = new Pair<TimelineInfo, List<MediaInfo>>(timeinfo, mediaItems);
        // indexOf finds the row by Pair equality, which compares both members, and reports the
        // first equal row in the list.
        items.add(row);
        notifyItemInserted(items.indexOf(row));
    }

    /**
     * The size is taken before clearing so the removal notice covers every former row. An empty
     * list reports a range of zero length.
     */
    public void clear() {
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public Pair<TimelineInfo, List<MediaInfo>> getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        attachGridListener(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        detachGridListener(holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // Image timelines use the grid layout, and every other media type uses the two-line list
        // layout. One ViewHolder class serves both because subtitle, grid and queue button are
        // optional.
        if (MediaType2.IMAGE == mediaType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_timeline, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_line_right_img, parent, false);
        }
        return new ViewHolder(view);
    }
}
