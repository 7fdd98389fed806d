/*
 * Lists sources as one-line rows with a name and a left icon. Sources are added one at a time,
 * skipping any whose device id is already present, and each insertion or clear sends a matching
 * change notice. Binding reads the name and the icon from the Source at the position and hands
 * them to the holder, which updates the views. Item ids come from the device id and are declared
 * stable in the constructor.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.Context;
import android.support.annotation.DrawableRes;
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

/**
 * Adapter for one line list with left icon
 */
public class SourcesListAdapter extends RecyclerView.Adapter {

    /**
     * Keeps insertion order; getSource, bind and getItemId use positions as direct indexes into
     * this list.
     */
    private final List<Source> sources = new ArrayList<>();

    public SourcesListAdapter() {
        // Stable ids come from getItemId, which hashes the device id.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_one_line_left_img, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bind((ViewHolder) viewHolder, i);
    }

    /**
     * Reads the name and icon from the Source at pos and leaves the view updates to bindSource.
     */
    public void bind(ViewHolder holder, int pos) {
        Source source = sources.get(pos);
        holder.bindSource(source.getDeviceName(), source.getIconId());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @InjectView(R.id.name)
        public TextView sourceName;

        @InjectView(R.id.icon)
        public ImageView sourceIcon;

        /**
         * iconId must be a drawable resource id, because setImageResource loads it directly.
         */
        public void bindSource(String name, @DrawableRes int iconId) {
            sourceName.setText(name);
            sourceIcon.setImageResource(iconId);
        }
    }

    /**
     * contains relies on Source.equals, which compares device ids only, so a second Source with
     * the same id but another name or icon is dropped without any notice. A new source lands at
     * the last index, size - 1, which is the position reported as inserted.
     */
    public void add(Source source) {
        if (!sources.contains(source)) {
            sources.add(source);
            sources.size();
            notifyItemInserted(sources.size() - 1);
        }
    }

    /**
     * Reading the size first lets the removal notice span every row that was shown.
     */
    public void clear() {
        int size = sources.size();
        sources.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Throws for a position outside 0 to size - 1; unlike the song list, there is no null
     * fallback.
     */
    public Source getSource(int position) {
        return sources.get(position);
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the device id's hash, matching the key that add uses for uniqueness.
        return sources.get(position).deviceId.hashCode();
    }

    /**
     * One row's immutable data: a display name, a device id and an icon resource.
     */
    public static class Source {
        private final String deviceName;
        private final String deviceId;
        private final int iconId;

        public Source(String deviceName, String deviceId, int iconId) {
            this.deviceName = deviceName;
            this.deviceId = deviceId;
            this.iconId = iconId;
        }

        public static Source create(String deviceName, String deviceId, @DrawableRes int iconId) {
            return new Source(deviceName, deviceId, iconId);
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getIconId() {
            return iconId;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            // Null and other types compare unequal; two Sources with the same device id are equal
            // whatever their names or icons.
            if (o != null && o instanceof Source) {
                Source other = (Source)o;
                equals = (getDeviceId().equals(other.getDeviceId()));
            }
            return equals;
        }

        @Override
        public int hashCode() {
            return deviceName.hashCode();
        }
    }
}
