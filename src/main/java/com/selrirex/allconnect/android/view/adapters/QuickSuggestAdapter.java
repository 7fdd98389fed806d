/*
 * Lists movie suggestions in a RecyclerView as two-line rows: the movie name above a formatted
 * year line. addSuggestion appends suggestions one at a time, and clear drops them all at once,
 * each followed by the matching notify call. bindSuggestion sets the row texts and a click handler
 * that passes that row's QuickSuggest to the listener.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.streambels.R;

import java.util.LinkedList;
import java.util.List;

public class QuickSuggestAdapter extends RecyclerView.Adapter {
    private final List<QuickSuggest> suggestions = new LinkedList<>();
    private SuggestionClickListener listener;

    public interface SuggestionClickListener {
        public void onSuggestionClicked(QuickSuggest suggest);
    }

    public QuickSuggestAdapter() {
    }

    public void bindSuggestion(final ViewHolder holder, int position) {
        final QuickSuggest obj = suggestions.get(position);
        holder.title.setText(obj.getMovieName());
        // The movie year is inserted into the quicksuggest_info string resource as a format
        // argument.
        String subtitle = holder.subtitle.getResources().getString(R.string.quicksuggest_info, obj.getMovieYear());
        holder.subtitle.setText(subtitle);

        // The handler is replaced on every bind so it captures this row's suggestion. The listener
        // is read at click time, so a listener set later still applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSuggestionClicked(obj);
                }
            }
        });
    }

    public void addSuggestion(QuickSuggest suggestion) {
        suggestions.add(suggestion);
        // New items always go at the end, so the inserted position is the last index.
        notifyItemInserted(suggestions.size() - 1);
    }

    public void setListener(SuggestionClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // The size is read before clearing so that the removed range covers every former row.
        int size = suggestions.size();
        suggestions.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void releaseViewHolder(ViewHolder holder) {
        // Calls super directly, because calling onViewRecycled here would re-enter the override
        // and recurse without end.
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((ViewHolder)holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSuggestion((ViewHolder)holder, position);
    }
}
