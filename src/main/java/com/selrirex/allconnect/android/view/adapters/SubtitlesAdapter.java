/*
 * Shows the subtitle choices for one media item as radio-button rows and tracks a single selected
 * row. The selection starts unset at -1 and is first derived during binding by matching each row's
 * ISO code against the media item's selected subtitle value; after that, only clicks change it. A
 * click moves the selection, asks RecyclerView to rebind the old and new rows so the check mark
 * moves, and tells the listener either to turn subtitles off, for a row without URIs, or which
 * subtitle was chosen. clear resets both the rows and the selection.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;
import com.selrirex.streambels.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.Logger;

public class SubtitlesAdapter extends RecyclerView.Adapter {
    /**
     * Rows keep the order of add and addAll, and selectedPosition indexes into this list.
     */
    private final List<SubtitleInfo> subtitles = new LinkedList<SubtitleInfo>();
    private SubtitleSelectionListener listener;
    /**
     * -1 means no row is selected yet; while it stays negative, each bind may claim the row it is
     * binding.
     */
    private int selectedPosition = -1;
    /**
     * Only its selected subtitle value is read, both for the log line and to derive the first
     * selection.
     */
    private MediaInfo mediaInfo;

    public SubtitlesAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Adds the items one at a time, so each one sends its own insert notice.
     */
    public void addAll(List<SubtitleInfo> listSubtitleFiles) {
        for (SubtitleInfo subInfo : listSubtitleFiles) {
            add(subInfo);
        }
    }


    @Override
    public int getItemCount() {
        return subtitles.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        unbind((ViewHolder) viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bind((ViewHolder) viewHolder, i);
    }

    /**
     * Only the framework hook runs here; the click listeners set in bind stay on the recycled
     * views until the next bind replaces them.
     */
    public void unbind(SubtitlesAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * While no row is selected, the selection is derived while binding. A row becomes selected when
     * its ISO code equals the media's chosen language, or when both are empty.
     */
    public void bind(final ViewHolder holder, final int pos) {
        final SubtitleInfo subtitleInfo = subtitles.get(pos);


        String subDetail;
        // A subtitle with no URIs stands for the off choice and shows the turn-off text; any other
        // shows language and frame rate, e.g. language "English" and fps 25 give "English 25fps".
        if (subtitleInfo.getUris().isEmpty()) {
            subDetail = holder.subtitleName.getResources().getString(R.string.turn_off_subtitle);
        } else {
            subDetail = subtitleInfo.getLanguage() + " " + subtitleInfo.getFps() + "fps";
        }

        Logger.log("mediaInfo.getSelectedSubtitleUri()=%s", mediaInfo.getSelectedSubtitleUri());
        if (TextUtils.isEmpty(mediaInfo.getSelectedSubtitleUri())) {

        }
        // Rows are bound in display order as they scroll into view, so the first matching row to
        // be bound wins, and a matching row that is never bound is never selected.
        if (selectedPosition < 0 && subtitleInfo.getIsoCode().equals(mediaInfo.getSelectedSubtitleUri())) {
            selectedPosition = pos;
        } else if (selectedPosition < 0 && TextUtils.isEmpty(subtitleInfo.getIsoCode()) && TextUtils.isEmpty(mediaInfo.getSelectedSubtitleUri())) {
            selectedPosition = pos;
        }

        holder.subtitleName.setText(subDetail);
        // The check state is set on every bind, since a recycled holder may still show the
        // previous row's check.
        if (selectedPosition == pos) {
            holder.subRadioButton.setChecked(true);

        } else {
            holder.subRadioButton.setChecked(false);
        }

        // pos is the position captured when this row was bound.
        View.OnClickListener viewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldSelection = selectedPosition;

                selectedPosition = pos;
                // Both rows are refreshed so their next bind checks the new one and unchecks the
                // old one; e.g. moving from row 2 to row 5 refreshes 5, then 2. With no earlier
                // selection, -1, only the new row is refreshed.
                notifyItemChanged(selectedPosition);
                if (oldSelection >= 0) {
                    notifyItemChanged(oldSelection);
                }
                // Without a listener the click still moves the selection.
                if (listener != null) {
                    if (subtitleInfo.getUris().isEmpty()) {
                        listener.onTurnOffSubtitle();
                    } else {
                        listener.onSubtitleSelected(subtitleInfo);
                    }
                }
            }
        };
        holder.subRadioButton.setOnClickListener(viewListener);
        holder.itemView.setOnClickListener(viewListener);
    }


    public void setListener(SubtitleSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the selection to -1 and keeps the media, so rows added later are matched against it
     * again. The size is read first so that all old rows are reported removed.
     */
    public void clear() {
        int size = subtitles.size();
        subtitles.clear();
        this.selectedPosition = -1;
        notifyItemRangeRemoved(0, size);
    }

    /**
     * New rows go at the end, so an existing selected index stays valid.
     */
    public void add(SubtitleInfo subtitleInfo) {
        subtitles.add(subtitleInfo);
        notifyItemInserted(subtitles.size() - 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @InjectView(R.id.rd_downloaded_sub)
        public RadioButton subRadioButton;
        @InjectView(R.id.subtitle_name)
        public TextView subtitleName;
    }

    /**
     * Every row uses the same radio-button-and-text layout; the view type argument plays no part.
     */
    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_radio_button_text, viewGroup, false);
        return new ViewHolder(view);
    }


    public interface SubtitleSelectionListener {
        void onTurnOffSubtitle();

        void onSubtitleSelected(SubtitleInfo subtitleInfo);
    }
}
