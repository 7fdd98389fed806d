/*
 * Lists subtitle search results as two-line rows and reports the one the user taps. addSubtitle or
 * addAll append results, and clear drops them, each followed by a matching notify call.
 * bindSubtitle shows the release name, or the constructor's default title when the name is empty.
 * Below it goes a line with the language, download count and rating, and the row gets a click
 * handler carrying that result.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.streambels.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.SearchSubtitles;

public class SelectSubtitleAdapter extends RecyclerView.Adapter {
    private final List<SearchSubtitles> subtitles = new LinkedList<>();
    /**
     * Shown as the row title for results whose release name is null or empty.
     */
    private final String defaultTitle;
    private SubtitleClickListener listener;

    public interface SubtitleClickListener {
        public void onSubtitleClicked(SearchSubtitles subs);
    }

    public SelectSubtitleAdapter(String defTitle) {
        this.defaultTitle = defTitle;
    }

    public void addAll(List<SearchSubtitles> subtitles) {
        // Adds results one at a time, so each gets its own insert notice at the end.
        for (SearchSubtitles subs : subtitles) {
            addSubtitle(subs);
        }
    }

    public void bindSubtitle(final ViewHolder holder, int position) {
        final SearchSubtitles subtitle = subtitles.get(position);
        String title = subtitle.getMovieReleaseName();
        holder.title.setText(TextUtils.isEmpty(title) ? defaultTitle : title);
        // Produces a line such as "English - 120 - Rating: 8.0" from the result's language,
        // download count and rating.
        holder.subtitle.setText(subtitle.getLanguageName() + " - " + subtitle.getSubDownloadsCnt()
                + " - Rating: " + subtitle.getSubRating());

        // The handler is replaced on every bind so it carries this row's result. The listener is
        // read at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubtitleClicked(subtitle);
                }
            }
        });
    }

    public void setListener(SubtitleClickListener listener) {
        this.listener = listener;
    }

    public void addSubtitle(SearchSubtitles subtitle) {
        subtitles.add(subtitle);
        notifyItemInserted(subtitles.size() - 1);
    }

    public void clear() {
        // The size is read before clearing so that the removed range covers every former row.
        int size = subtitles.size();
        subtitles.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        return subtitles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void releaseViewHolder(ViewHolder holder) {
        // Calls super directly, because calling onViewRecycled would re-enter the override and
        // never return.
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((ViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubtitle((ViewHolder) holder, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.title)
        public TextView title;
        @InjectView(R.id.subtitle)
        public TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_line_txt, parent, false);
        return new ViewHolder(v);
    }

}
