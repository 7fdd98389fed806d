/*
 * Routes taps, queue buttons and long presses from the file grid adapter to the owning
 * FileBrowserFragment and its presenter. A tap plays content, and a queue button queues either one
 * media item or a whole directory's media map. A long press opens a PopupMenu anchored to the
 * pressed view, and its item handlers call the presenter in the same way.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import unnamed.MediaType2;

public class FileBrowserFragment$1 implements FileBrowserListGridAdapter.FileActionListener {

    /**
     * The fragment must still be attached when a popup opens, because its activity supplies the
     * popup's context.
     */
    final FileBrowserFragment fragment;

    FileBrowserFragment$1(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMediaQueue(MediaInfo mediaInfo) {
        // The queue button on media queues it. Playing goes through onItemClick or the popup's play
        // item.
        fragment.queueMedia(mediaInfo);
    }

    @Override
    public void onItemClick(Object content) {
        fragment.playMedia(content);
    }

    @Override
    public void onMediaLongClick(final MediaInfo mediaInfo, View anchor) {
        PopupMenu popup = new PopupMenu(fragment.getActivity(), anchor);
        // Images get their own menu resource; every other media type shares the general one.
        if (MediaType2.IMAGE == mediaInfo.getMediaType()) {
            popup.getMenuInflater().inflate(R.menu.file_browser_image_popup_menu, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.file_browser_popup_menu, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(item -> onMediaMenuItemClicked(mediaInfo, item));
        popup.show();
    }

    @Override
    public void onDirectoryQueue(DirectoryInfo directoryInfo) {
        // The queue button on a directory queues its whole media map instead of opening it.
        fragment.presenter.queueMediaList(directoryInfo.getMediaMap());
    }

    @Override
    public void onDirectoryLongClick(final DirectoryInfo directoryInfo, View anchor) {
        PopupMenu popup = new PopupMenu(fragment.getActivity(), anchor);
        popup.getMenuInflater().inflate(R.menu.file_browser_dir_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onDirectoryMenuItemClicked(directoryInfo, item));
        popup.show();
    }

    private boolean onMediaMenuItemClicked(MediaInfo mediaInfo, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_play:
                // popup_play calls the presenter directly, which is the same call
                // fragment.playMedia makes for a tap.
                fragment.presenter.onItemClicked(mediaInfo);
                break;
            case R.id.popup_queue:
                fragment.presenter.queueMedia(mediaInfo);
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ids included, so the click always counts as
        // handled.
        return true;
    }

    private boolean onDirectoryMenuItemClicked(DirectoryInfo directoryInfo, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.queue_all_items:
                // This is the same call as onDirectoryQueue, so the menu item and the queue button
                // queue the same set of media.
                fragment.presenter.queueMediaList(directoryInfo.getMediaMap());
                break;
            default:
                break;
        }
        return true;
    }
}
