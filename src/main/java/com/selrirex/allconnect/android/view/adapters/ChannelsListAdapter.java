/*
 * Shows channel names in a one-line list. Each row shows the name and an icon that
 * ImageUtils.getChannelIcon picks from that name. Creation and binding are handed to
 * inflateViewHolder and bindChannel. Rows come from the private sourceNames list, whose size is
 * the item count.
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

public class ChannelsListAdapter extends RecyclerView.Adapter
{

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Filled by ChannelsListAdapter$ViewHolder$$ViewInjector when ButterKnife.inject runs in
         * the constructor.
         */
        @InjectView(R.id.name) TextView sourceName;
        @InjectView(R.id.icon) ImageView sourceIcon;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Positions index this list directly, so row n shows the element at n.
     */
    private List<String> sourceNames = new ArrayList<String>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindChannel((ChannelsListAdapter.ViewHolder) holder, position);
    }

    public void bindChannel(ChannelsListAdapter.ViewHolder holder, int position)
    {
        String name = sourceNames.get(position);
        holder.sourceName.setText(name);
        // The name selects the icon. The returned value is used as a drawable resource id for
        // setImageResource.
        holder.sourceIcon.setImageResource(ImageUtils.getChannelIcon(name));
    }

    @Override
    public int getItemCount()
    {
        return sourceNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateViewHolder(viewGroup, i);
    }

    /**
     * The view type is ignored. Every row uses the single one-line layout.
     */
    public ChannelsListAdapter.ViewHolder inflateViewHolder(ViewGroup viewGroup, int i)
    {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_one_line_two_img,
                                                                        viewGroup, false);

        return new ChannelsListAdapter.ViewHolder(root);
    }

}
