/*
 * Pairs a playlist's metadata with its media list and lets the pair travel in a Parcel.
 * writeToParcel writes the playlist info, then a count, then each media item. The parcel
 * constructor reads them back in that same order, so the two must be changed together. A null
 * media list is written as a count of zero and read back as an empty list.
 */
package com.selrirex.streambels.utils.containers;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaylistContainerCreator;

public class PlaylistContainer implements Parcelable {
    public static final Parcelable.Creator<PlaylistContainer> CREATOR = new PlaylistContainerCreator();

    private PlaylistInfo playlistInfo;
    private List<MediaInfo> mediaList;

    /**
     * Builds the object straight from the parcel through the private constructor below.
     */
    public PlaylistContainer(Parcel source, PlaylistContainerCreator creator) {
        this(source);
    }

    private PlaylistContainer(Parcel source)  {
        playlistInfo = PlaylistInfo.CREATOR.createFromParcel(source);


        mediaList = new ArrayList<MediaInfo>();

        // The count written by writeToParcel tells how many MediaInfo records follow the playlist
        // info.
        int nbOfMedias = source.readInt();

        for (int i = 0; i < nbOfMedias; i++)    {
            MediaInfo info = MediaInfo.CREATOR.createFromParcel(source);
            mediaList.add(info);
        }
    }
    /**
     * Stores the given list itself, so later changes to it show through getMediaList.
     */
    public PlaylistContainer(PlaylistInfo info, List<MediaInfo> media) {
        this.playlistInfo = info;
        this.mediaList = media;
    }

    public PlaylistInfo getPlaylistInfo() {
        return playlistInfo;
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Requires playlistInfo to be non-null, since the first call dereferences it.
        playlistInfo.writeToParcel(dest, flags);

        int size = mediaList != null ? mediaList.size() : 0;

        dest.writeInt(size);

        if (mediaList != null)  {
            for (MediaInfo info : mediaList)    {
                info.writeToParcel(dest, flags);
            }
        }
    }
}
