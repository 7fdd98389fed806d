/*
 * Lists devices and shows the current device with its own layout. getItemViewType compares each
 * device's deviceId with the id given at construction, returning 2 for a match and 1 otherwise.
 * inflateViewHolder turns that type into a layout. Item ids come from the deviceId hash, so rows
 * keep stable identities. Devices are appended with addDevice and removed with clear, each
 * followed by a matching notify call.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

public class DevicesListAdapter extends RecyclerView.Adapter
{

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.icon) ImageView icon;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    private final List<ChangeDeviceActivity.DeviceItem> devices = new ArrayList<>();

    private final String            currentDeviceId;

    /**
     * RecyclerView allows setHasStableIds only before an observer is registered, so calling it in
     * the constructor meets that rule. currentDeviceId must not be null, because getItemViewType
     * calls equals on it.
     */
    public DevicesListAdapter(String currentDeviceId)
    {
        setHasStableIds(true);
        this.currentDeviceId = currentDeviceId;
    }

    public void addDevice(ChangeDeviceActivity.DeviceItem device)
    {
        devices.add(device);
        notifyItemInserted(devices.size() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindDevice((DevicesListAdapter.ViewHolder) holder, position);
    }

    public void bindDevice(ViewHolder holder, int position)
    {
        // Binding is the same for both view types. Only the inflated layout differs.
        ChangeDeviceActivity.DeviceItem device = devices.get(position);
        holder.name.setText(device.deviceName);
        holder.icon.setImageResource(device.iconId);
    }

    public void clear()
    {
        int size = devices.size();
        devices.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount()
    {
        return devices.size();
    }

    /**
     * Reads straight from the list, so an index outside 0 to size - 1 throws.
     */
    public ChangeDeviceActivity.DeviceItem getDevice(int index)
    {
        return devices.get(index);
    }

    // View type 2 marks the current device, 1 every other one
    @Override
    public int getItemViewType(int position)
    {
        // -1 is RecyclerView's NO_POSITION. It is answered with the ordinary row type instead of
        // being used as a list index.
        if(position == -1)
        {
            return 1;
        }
        String id = devices.get(position).deviceId;
        return currentDeviceId.equals(id) ? 2 : 1;
    }

    @Override
    public long getItemId(int position)
    {
        // The id comes from deviceId.hashCode(), so the same deviceId maps to the same item id
        // even after clear and re-add. deviceId must not be null here.
        return devices.get(position).deviceId.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return inflateViewHolder(viewGroup, viewType);
    }

    public DevicesListAdapter.ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType)
    {
        Context ctx = viewGroup.getContext();
        int layoutId;
        // Type 1 selects the ordinary left-image row. Any other type, which in practice is 2,
        // selects the current-device layout.
        if (viewType == 1)
        {
            layoutId = R.layout.list_item_one_line_left_img;
        }
        else
        {
            layoutId = R.layout.list_item_current_device;
        }

        View root = LayoutInflater.from(ctx).inflate(layoutId, viewGroup, false);
        ViewHolder result = new ViewHolder(root);
        return result;
    }
}
