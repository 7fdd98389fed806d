/*
 * Shows a file browser's mixed list of MediaInfo and DirectoryInfo items as a grid or a list.
 * viewMode is returned as the view type of every position, so inflateViewHolder picks the grid
 * layout for 1 and the list layout otherwise. bindItem fills a row according to whether the item
 * is a file or a directory. It wires click and queue handlers to the FileActionListener, and in
 * grid mode also long-click handlers. The public static dispatch methods give code outside the
 * class a way to reach the private notify methods. Items are appended in batches by addItems and
 * removed by clear.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.selrirex.allconnect.android.view.layouts.FileExtensionLayout;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.DirectoryClickFactory;
import unnamed.DirectoryLongClickFactory;
import unnamed.ItemLongClickFactory;

public class FileBrowserListGridAdapter extends RecyclerView.Adapter
{

    public interface FileActionListener
    {
        public void onMediaQueue(MediaInfo info);

        public void onItemClick(Object clickedItem);

        public void onMediaLongClick(MediaInfo info, View v);

        public void onDirectoryQueue(DirectoryInfo dir);

        public void onDirectoryLongClick(DirectoryInfo info, View v);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.title) TextView     title;
        @InjectView(R.id.subtitle) @Optional TextView subtitle;
        @InjectView(R.id.icon) FileExtensionLayout icon;
        @InjectView(R.id.queue_btn) @Optional ImageView queueBtn;
        /**
         * Holds the adapter's viewMode at the time this holder was created.
         */
        public int viewMode;

        public ViewHolder(View itemView, int viewMode)
        {
            super(itemView);
            this.viewMode = viewMode;
            ButterKnife.inject(this, itemView);
        }
    }


    /**
     * Holds MediaInfo and DirectoryInfo objects. bindItem has no branch for any other type, so
     * such an item leaves the holder's views as they were.
     */
    private final List<Object> items = new ArrayList<Object>();
    private FileActionListener listener;
    // 1 selects the grid layout, any other value the list layout
    private int viewMode;

    public FileBrowserListGridAdapter(int viewMode)
    {
        this.viewMode = viewMode;
    }

    public void setListener(FileActionListener listener)
    {
        this.listener = listener;
    }

    public static void dispatchClick(FileBrowserListGridAdapter instance, Object item, View view)
    {
        instance.notifyItemClick(item, view);
    }

    /**
     * Forwards only the item. When no listener is set, the click is dropped.
     */
    private void notifyItemClick(Object item, View v)
    {
        if (listener != null)
        {
            listener.onItemClick(item);
        }
    }

    public static boolean dispatchDirectoryLongClick(FileBrowserListGridAdapter instance,
                                                     DirectoryInfo info, View v)
    {
        return instance.notifyDirectoryLongClick(info, v);
    }

    public static boolean dispatchMediaLongClick(FileBrowserListGridAdapter instance,
                                                 MediaInfo info, ViewHolder holder, View v)
    {
        return instance.notifyMediaLongClick(info, holder, v);
    }

    /**
     * Returns true only when a listener was present to receive the long click.
     */
    private boolean notifyDirectoryLongClick(DirectoryInfo info, View v)
    {
        boolean result = false;
        if (listener != null)
        {
            listener.onDirectoryLongClick(info, v);
            result = true;
        }
        return result;
    }

    /**
     * Returns true even when no listener is set. The listener gets the whole row, holder.itemView,
     * rather than v.
     */
    private boolean notifyMediaLongClick(MediaInfo info, ViewHolder holder, View v)
    {
        if (listener != null)
        {
            listener.onMediaLongClick(info, holder.itemView);
        }
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    public void bindItem(final ViewHolder holder, int position)
    {
        final Object item = items.get(position);

        if (item instanceof MediaInfo)
        {
            final MediaInfo mediaInfo = (MediaInfo) item;
            String mime = mediaInfo.getMimeType();

            // MimeTypeMap returns null for a null or unmapped MIME type, and that null is then
            // passed to setExtension.
            String fileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            holder.icon.setImageResource(R.drawable.browser_file);
            holder.icon.setExtension(fileExt);

            // queueBtn is null when the inflated layout has no R.id.queue_btn.
            if (holder.queueBtn != null)
            {
                holder.queueBtn.setVisibility(View.VISIBLE);
                holder.queueBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if ((listener != null) && (v == holder.queueBtn))
                        {
                            listener.onMediaQueue(mediaInfo);
                        }
                    }
                });
            }

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if ((listener != null)
                        && (v == holder.itemView))
                    {
                        listener.onItemClick(mediaInfo);
                    }
                }
            });
            holder.title.setText(mediaInfo.getTitle());
            // The builder stays empty when there is no modification date. In that case the
            // subtitle is the formatted size alone; otherwise the size is followed by " - " and
            // the date in MM-dd-yyyy form.
            StringBuilder dateStr = new StringBuilder();
            if (mediaInfo.getDateModified() != null)
            {
                // A new SimpleDateFormat in the default locale is created on each bind of a file
                // that has a date.
                dateStr.append(" - " + new SimpleDateFormat("MM-dd-yyyy").format(mediaInfo.getDateModified()));
            }
            if (holder.subtitle != null)
            {
                String fileSize = AppUtils.formatFileSize(mediaInfo.getSize(), true);
                String subtitle = fileSize + dateStr.toString();
                holder.subtitle.setText(subtitle);
            }
            // Long-click handling is attached only in grid mode. In list mode this bind sets no
            // long-click listener.
            if (viewMode == 1)
            {
                holder.itemView.setOnLongClickListener(ItemLongClickFactory.create(this, mediaInfo, holder));
            }
        }
        else if (item instanceof DirectoryInfo)
        {
            final DirectoryInfo directoryInfo = (DirectoryInfo) item;

            if (holder.queueBtn != null)
            {
                holder.queueBtn.setVisibility(View.VISIBLE);
                holder.queueBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if ((listener != null)
                            && (v == holder.queueBtn))
                        {
                            listener.onDirectoryQueue(directoryInfo);
                        }
                    }
                });
            }

            // The extension is reset so that a holder last bound to a file does not keep that
            // file's extension beside the folder icon.
            holder.icon.setExtension("");
            holder.icon.setImageResource(R.drawable.browser_folder);
            holder.title.setText(directoryInfo.getTitle());

            if (holder.subtitle != null)
            {
                holder.subtitle.setText(directoryInfo.getPath());
            }

            // Directory clicks go through DirectoryClickFactory with this adapter, while file
            // clicks use the inline listener above.
            holder.itemView.setOnClickListener(DirectoryClickFactory.create(this, item));

            if (viewMode == 1)
            {
                holder.itemView.setOnLongClickListener(DirectoryLongClickFactory.create(this, directoryInfo));
            }
        }
    }

    public void clear()
    {
        // The size is captured before clearing so the removal notification covers the old range,
        // for example positions 0 to 9 for ten items.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void setViewMode(int viewMode)
    {
        this.viewMode = viewMode;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View root;
        // viewType is the adapter's viewMode as returned by getItemViewType: 1 inflates the grid
        // item and any other value the list item.
        if (viewType == 1)
        {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_file_browser,
                                                                    parent, false);
        }
        else
        {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file_browser,
                                                                    parent, false);
        }
        return new ViewHolder(root, viewMode);
    }


    public void addItems(Set<Object> items)
    {
        // An empty set returns without any notification. Items are appended in the set's iteration
        // order, and the list is not checked for items it already holds.
        if (!items.isEmpty())
        {
            // start is read before appending. For example, 5 existing items plus 3 new ones give
            // notifyItemRangeInserted(5, 3).
            int start = this.items.size();

            for (Object si : items)
            {
                this.items.add(si);
            }
            notifyItemRangeInserted(start, this.items.size() - start);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position shares one view type, equal to the current viewMode.
        return viewMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((FileBrowserListGridAdapter.ViewHolder) holder, position);
    }
}
