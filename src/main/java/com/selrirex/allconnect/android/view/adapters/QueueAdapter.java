/*
 * Shows the playback queue of MediaInfo items, letting the user reorder rows by dragging and act
 * on them by clicking or dismissing. setItems replaces the whole list. bindItem fills each row
 * with a title, a media-type icon, and an artist or duration subtitle, and colors the title of the
 * row at highlightedPosition. onItemMove and onItemDismiss come from ReorderAdapter: a move
 * changes the list and notifies the RecyclerView, then tells the QueueItemListener. That listener
 * also receives clicks, dismissals and drag starts.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.selrirex.allconnect.contentmanager.containers.AudioMedia;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.VideoMedia;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DragStartListener;
import unnamed.ItemTouchViewHolder;
import unnamed.MediaType2;
import unnamed.ReorderAdapter;

public class QueueAdapter extends RecyclerView.Adapter implements ReorderAdapter {

    private final List<MediaInfo> items = new ArrayList<>();
    /**
     * -1 means no row is highlighted.
     */
    private int highlightedPosition = -1;

    private QueueItemListener listener;

    /**
     * Also a DragStartListener, so the adapter can hand a holder to onStartDrag when the holder's
     * icon is pressed.
     */
    public interface QueueItemListener extends DragStartListener {
        public void onItemClicked(int position);

        public void onItemActivated(int pos);

        public void onItemMoved(int from, int to);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        @InjectView(R.id.icon)
        ImageView icon;
        @InjectView(R.id.title)
        TextView title;
        @Optional
        @InjectView(R.id.subtitle)
        TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            itemView.setClickable(true);
        }

        /**
         * A dark gray background marks the row while it is selected, and onItemClear turns it back
         * to transparent.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.DKGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void bindItem(final ViewHolder holder, int position) {
        MediaInfo info = items.get(position);
        String title = info.getTitle();
        // A null or empty title is replaced by a label naming where the media came from. Source
        // types not listed get a generic label.
        if (TextUtils.isEmpty(title)) {
            switch (info.getSourceType()) {
                case ONLINE:
                    holder.title.setText(R.string.online_media);
                    break;
                case FACEBOOK:
                    holder.title.setText(R.string.facebook_media);
                    break;
                case DMS:
                    holder.title.setText(R.string.dms_media);
                    break;
                case DROPBOX:
                    holder.title.setText(R.string.dropbox_media);
                    break;
                case LOCAL:
                    holder.title.setText(R.string.local_media);
                    break;
                default:
                    holder.title.setText(R.string.unknown_source_type_media);
                    break;
            }
        } else {
            holder.title.setText(title);
        }
        // The color is set in both branches because holders are reused. Setting it only for the
        // highlighted row would carry the highlight color over to other rows.
        if (position == highlightedPosition) {
            // highlight the current item
            holder.title.setTextColor(holder.title.getResources().getColor(R.color.highlight_queue_text));
        } else {
            holder.title.setTextColor(holder.title.getResources().getColor(R.color.list_title_color_light));
        }
        if (MediaType2.AUDIO == info.getMediaType()) {
            holder.icon.setImageResource(R.drawable.queuelist_typeicon_music);
            AudioMedia am = info.getAudioMedia();
            // subtitle is checked because the injector leaves it null when the layout has no
            // subtitle view.
            if (holder.subtitle != null) {
                if (am != null) {
                    holder.subtitle.setText(am.getArtist());
                }
            }
        } else if (MediaType2.VIDEO == info.getMediaType()) {
            holder.icon.setImageResource(R.drawable.queuelist_typeicon_video);
            VideoMedia vm = info.getVideoMedia();
            if (holder.subtitle != null) {
                if (vm != null) {
                    String timeText = "";
                    // A duration of 0 or less shows an empty subtitle instead of a formatted time.
                    if (vm.getDuration() > 0) {
                        timeText = AppUtils.formatDuration(vm.getDuration());
                    }
                    holder.subtitle.setText(timeText);
                }
            }
        }

    }

    public void setListener(@NonNull QueueItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MediaInfo> items) {
        this.items.clear();
        // The caller's items are copied into the adapter's own list, so later changes to the
        // caller's list do not reach the adapter.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between. For example, moving from 1 to 3 in
        // [A,B,C,D,E] gives [A,C,D,B,E].
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDismiss(final int position) {
        // A dismiss does not remove the item here. It is passed to the listener as an activation
        // of that position.
        if (listener != null) {
            listener.onItemActivated(position);
        }
    }

    public void setHighlightedPosition(int position) {
        // The old row is notified first so that its rebind uses the normal color.
        if (highlightedPosition != -1) {
            notifyItemChanged(highlightedPosition);
            highlightedPosition = -1;
        }
        highlightedPosition = position;
        notifyItemChanged(highlightedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_line_left_img, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        // The position is read at click time with getAdapterPosition, so it stays current after
        // moves. It can be NO_POSITION (-1) for a row that has no current position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(viewHolder.getAdapterPosition());
                }
            }
        });
        // Only ACTION_DOWN on the icon starts a drag. Returning false leaves the event unconsumed,
        // so the icon's normal touch handling still runs.
        viewHolder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN && listener != null) {
                    // Touching the icon starts dragging the item
                    listener.onStartDrag(viewHolder);
                }
                return false;
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
