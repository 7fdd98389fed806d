/*
 * Shows artists as grid cells, each with a name, an album-count subtitle, a thumbnail and a queue
 * button. onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and bindArtist.
 * bindArtist sends clicks on the container and on the queue button to the ArtistActionListener. It
 * also loads artwork through ImageUtils with the AlbumArtLoader, either right away or after the
 * thumbnail's first layout. The artist list grows through addArtist and is emptied by clear, each
 * followed by a matching notify call.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumArtLoader;
import unnamed.ImageUtils;

public class ArtistsAdapter extends RecyclerView.Adapter
{

    public interface ArtistActionListener
    {
        public void onArtistClick(ArtistInfo album, int index);

        public void onArtistQueue(ArtistInfo album, int index);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * These fields are package-private and are filled by
         * ArtistsAdapter$ViewHolder$$ViewInjector during ButterKnife.inject.
         */
        @InjectView(R.id.title) TextView      title;
        @InjectView(R.id.subtitle) TextView   subtitle;
        @InjectView(R.id.queue_btn) ImageView queueBtn;
        @InjectView(R.id.artist_thumbnail) ImageView artistThumb;
        @InjectView(R.id.container) ViewGroup container;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }


    /**
     * The same loader is passed to ImageUtils.loadArtistArt for every bound row.
     */
    private final AlbumArtLoader imageLoader;

    private ArtistActionListener      listener;
    private final List<ArtistInfo> data = new ArrayList<>();


    public ArtistsAdapter(AlbumArtLoader imageLoader)
    {
        this.imageLoader = imageLoader;
    }


    public void setListener(ArtistActionListener lis)
    {
        listener = lis;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        return inflateViewHolder(parent, i);
    }

    /**
     * The view type is ignored. Every artist uses the one grid cell layout.
     */
    public ArtistsAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int i)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.grid_item_artist, parent, false);

        return new ArtistsAdapter.ViewHolder(root);
    }

    public void clear()
    {
        int size = data.size();
        data.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index)
    {
        bindArtist((ArtistsAdapter.ViewHolder) holder, index);
    }

    public void bindArtist(final ArtistsAdapter.ViewHolder holder, final int index)
    {
        // index comes straight from the RecyclerView. An index outside 0 to size - 1 makes
        // ArrayList.get throw.
        final ArtistInfo artist = data.get(index);
        holder.title.setText(artist.getTitle());

        int nAlbums = artist.getAlbumCount();
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 1 selects the singular form, and 4 selects the plural form with
        // "4" filled in.
        String albumStr = holder.subtitle.getResources()
                                         .getQuantityString(R.plurals.numberOfAlbums, nAlbums,
                                                            nAlbums);
        holder.subtitle.setText(albumStr);

        // These locals are final so the anonymous listeners below can capture them. The listeners
        // report the artist and index given to this particular bind.
        final String artistName = artist.getTitle();
        final ImageView artistThumb = holder.artistThumb;

        holder.queueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener field is read when the click happens, so a listener set after
                // binding still receives clicks. While it is null, clicks are ignored.
                if (listener != null)
                {
                    listener.onArtistQueue(artist, index);
                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onArtistClick(artist, index);
                }
            }
        });

        // Until the thumbnail has a size, defer loading to its first layout pass
        if(!ImageUtils.isSized(artistThumb))
        {
            artistThumb.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // The listener removes itself first, so the loading below runs only on the
                    // first layout change after binding.
                    v.removeOnLayoutChangeListener(this);
                    // The default artwork is set first. Artist art is then requested only for a
                    // non-empty name that does not contain "unknown". The check is case-sensitive,
                    // so "unknown artist" keeps the default, while "Unknown Artist" still goes on
                    // to loadArtistArt.
                    ImageUtils.loadImage((ImageView) v, null, R.drawable.default_artist_art);
                    if (!TextUtils.isEmpty(artistName) && !artistName.contains("unknown"))
                    {
                        ImageUtils.loadArtistArt((ImageView) v, artistName, imageLoader);
                    }
                }
            });
        }
        else
        {
            // The thumbnail already has a size, so the same two steps as the deferred path run
            // immediately.
            ImageUtils.loadImage(artistThumb, null, R.drawable.default_artist_art);
            if (!TextUtils.isEmpty(artistName) && !artistName.contains("unknown"))
            {
                ImageUtils.loadArtistArt(artistThumb, artistName, imageLoader);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    public void addArtist(ArtistInfo artistInfo)
    {
        data.add(artistInfo);
        // The new artist sits at size - 1 after the add. That position is announced so only the
        // new cell is bound.
        notifyItemInserted(data.size() - 1);
    }
}
