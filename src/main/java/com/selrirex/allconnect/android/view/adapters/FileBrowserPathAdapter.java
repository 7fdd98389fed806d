/*
 * Shows a row of directories in a RecyclerView: each item shows a directory title, and every item
 * after the first also shows a separator image. The list of DirectoryInfo is the only state.
 * addDirectory appends to it and announces one insertion, and popTo trims the tail back to a
 * chosen index and returns the directory left at that index. setDirectories replaces the whole
 * list without sending a change notification.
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

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.streambels.R;

import java.util.LinkedList;
import java.util.List;

public class FileBrowserPathAdapter extends RecyclerView.Adapter<FileBrowserPathAdapter.ViewHolder> {

    /**
     * Display order: entry 0 is the item drawn without a separator, and later entries follow it
     * left to right in adapter positions.
     */
    private final List<DirectoryInfo> directories = new LinkedList<>();

    public void setDirectories(List<DirectoryInfo> dirs) {
        // A null or empty argument is ignored and the previous entries stay, so this method can
        // never empty the list.
        if (dirs == null || dirs.isEmpty()) {
            return;
        }
        directories.clear();
        directories.addAll(dirs);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DirectoryInfo directoryInfo = directories.get(position);
        holder.name.setText(directoryInfo.getTitle());

        // The first item has no separator and positions 1 and up show one; both branches set
        // visibility because a recycled holder keeps whatever state its last bind left.
        if (position == 0) {
            holder.pathSeparator.setVisibility(View.GONE);
        } else {
            holder.pathSeparator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.list_item_file_browser_path, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);

        return holder;
    }

    /**
     * Skips a folder whose getPath equals that of any existing entry, using a linear scan;
     * otherwise it appends at the end and announces only that last position.
     */
    public void addDirectory(DirectoryInfo newFolder) {
        for (DirectoryInfo info: directories) {
            if (info.getPath().equals(newFolder.getPath())) {
                return;
            }
        }
        directories.add(newFolder);
        notifyItemInserted(directories.size() - 1);
    }

    /**
     * Trims the list so that index becomes its last entry and returns that entry. A negative index
     * or a list of fewer than two entries returns entry 0 and removes nothing, and get(0) throws
     * on an empty list. Example: with 5 entries and index 1, entries 4, 3 and 2 are removed, the
     * removal of 3 items from position 2 is announced, and entry 1 is returned. An index past the
     * end removes nothing and get throws.
     */
    public DirectoryInfo popTo(int index) {
        DirectoryInfo newCurrentFolder;
        if (index < 0 || directories.size() < 2) {
            newCurrentFolder = directories.get(0);
        } else {
            int removedCount = 0;
            // Removing from the tail one at a time leaves positions up to index untouched, so the
            // single range notice starting at index + 1 matches the removal.
            while (index < directories.size() -1) {
                directories.remove(directories.size() -1);
                ++removedCount;
            }
            notifyItemRangeRemoved(index + 1, removedCount);
            newCurrentFolder = directories.get(index);
        }
        return newCurrentFolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.path_name) public TextView name;
        @InjectView(R.id.path_separator) public ImageView pathSeparator;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.inject(this, root);
        }
    }
}
