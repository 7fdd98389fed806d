/*
 * Shows purchase options in a RecyclerView, where each row uses one of two layouts depending on
 * whether the option is done. getItemViewType turns an option's done flag into an OptionType
 * ordinal, and inflateViewHolder inflates the layout that matches it. bindOption fills in the
 * title and description, plus an icon picked from the product id and the done flag. A row click
 * goes through the holder to the listener, carrying the option at the clicked position. After each
 * change to the list, the mutators issue the matching notify call so the RecyclerView stays in
 * step.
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

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUtils;

public class PurchaseOptionsAdapter extends RecyclerView.Adapter {
    private final List<PurchaseOption> options = new ArrayList<>();
    private OptionClickListener listener;

    @Override
    public int getItemViewType(int position) {
        // getOption returns null for any position outside the list, and such a position is
        // reported as UNDONE.
        PurchaseOption opt = getOption(position);
        return opt != null && opt.isDone() ? OptionType.DONE.ordinal() : OptionType.UNDONE.ordinal();
    }

    public void bindOption(final ViewHolder holder, int position) {
        PurchaseOption option = options.get(position);
        String title = option.title;
        String icon2 = option.description;
        holder.title.setText(title);
        holder.desc.setText(icon2);

        int iconId = ImageUtils.getRemoveAdsIcon(option.productId,
                holder.icon.getContext(),
                option.isDone());
        holder.icon.setImageResource(iconId);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        // The value compared here is the ordinal that getItemViewType returns, so both methods
        // must keep using the same enum.
        if (viewType == OptionType.DONE.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_option_done, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_option_undone, parent, false);
        }
        return new ViewHolder(v);
    }

    public void setListener(OptionClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // The size is read before clearing so that the removed range covers every former row.
        int size = options.size();
        options.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addOption(PurchaseOption option) {
        // ArrayList.add always returns true, so every added option is announced at the last index.
        if (options.add(option)) {
            notifyItemInserted(options.size() - 1);
        }
    }

    public void setOptionDone(String productId, boolean isDone) {
        for (PurchaseOption opt : options) {
            if (productId.equals(opt.productId)) {
                // The whole list is marked changed, not just one row. The done flag drives the
                // view type, so the rebind lets RecyclerView switch the row's layout. Only the
                // first option with a matching id is updated, and productId must not be null.
                opt.setDone(isDone);
                notifyItemRangeChanged(0, options.size());
                break;
            }
        }
    }

    public PurchaseOption getOption(int index) {
        // An index of -1 or past the end gives null instead of throwing.
        return index <= options.size() - 1 && index >= 0 ? options.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Non-static so the click handler can read the adapter's current listener and call getOption.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.purcharse_icon)
        ImageView icon;
        @InjectView(R.id.purchase_title)
        TextView title;
        @InjectView(R.id.purchase_desc)
        TextView desc;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return NO_POSITION (-1) for a row that has no
                        // current position, and getOption then passes null to the listener.
                        listener.onOptionClicked(getOption(getAdapterPosition()));
                    }
                }
            });
            ButterKnife.inject(this, itemView);
        }
    }

    enum OptionType {
        DONE,
        UNDONE
    }

    public interface OptionClickListener {
        void onOptionClicked(PurchaseOption option);
    }

    public static class PurchaseOption {
        public final String productId;
        public final String title;
        public final String description;
        private boolean done;

        public PurchaseOption(String productId, String title, String description, boolean done) {
            this.productId = productId;
            this.title = title;
            this.description = description;
            this.done = done;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
