/*
 * Abstract RecyclerView adapter for an ordered list of albums. It creates row views in either a
 * grid or a list layout and reports the item count, while binding rows is left to subclasses.
 * Albums are added one at a time with addAlbum and all removed at once with clear. Each change is
 * followed by the matching notify call so the RecyclerView updates only the affected rows. The
 * listener is stored and exposed, but nothing in this class calls it.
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

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AlbumInfoAdapter extends RecyclerView.Adapter
{

    public interface AlbumActionListener
    {
        void onAlbumClick(AlbumInfo album, int pos);

        void onAlbumQueue(AlbumInfo album, int pos);
    }


    /**
     * Caches the title, subtitle, thumbnail and queue-button views of one row. ButterKnife.inject
     * fills these fields from itemView, so both row layouts must provide all four ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.title) public TextView title;
        @InjectView(R.id.subtitle) public TextView subtitle;
        @InjectView(R.id.thumb) public ImageView albumArt;
        @InjectView(R.id.queue_btn) public ImageView queueBtn;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }


    protected final List<AlbumInfo> albums = new ArrayList<>();
    // 1 selects the grid layout, any other value the list layout
    private   int                   viewMode = 1;

    public AlbumActionListener listener;

    public void setListener(AlbumActionListener listener)
    {
        this.listener = listener;
    }


    public void clear()
    {
        // The size is read before clearing. After clear it would be 0, and
        // notifyItemRangeRemoved(0, 0) would report no removal. For example, with 7 albums the
        // call reports positions 0 to 6 as removed.
        int size = albums.size();
        albums.clear();
        notifyItemRangeRemoved(0, size);
    }


    public void setViewMode(int viewMode)
    {
        this.viewMode = viewMode;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored. The layout depends only on viewMode at the moment a holder is created,
     * so holders made before setViewMode keep their old layout.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        View itemView;
        if (viewMode == 1)
        {
            itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_album,
                                                            parent, false);
        }
        else
        {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_two_line_img,
                                                            parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount()
    {
        return albums.size();
    }

    public void addAlbum(AlbumInfo album)
    {
        albums.add(album);
        // After the add, the new album sits at size - 1. For example, the third album added is
        // announced at position 2.
        notifyItemInserted(albums.size() - 1);
    }

}
