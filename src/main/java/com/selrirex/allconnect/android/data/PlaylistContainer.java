/*
 * Carries one playlist's info together with its media entries across Android parcels.
 * writeToParcel writes the playlist info, then an entry count, then each media entry in list
 * order. The private parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two sides must always change together.
 */
package com.selrirex.allconnect.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data container for media playlist
 */
public class PlaylistContainer implements Parcelable {

    private PlaylistInfo playlistInfo;
    private List<MediaInfo> mediaList;

    public static final Creator<PlaylistContainer> CREATOR = new Creator<PlaylistContainer>() {
        @Override
        public PlaylistContainer createFromParcel(Parcel in) {
            return new PlaylistContainer(in);
        }

        @Override
        public PlaylistContainer[] newArray(int size) {
            return new PlaylistContainer[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel wrote. A list that was null on the writing side
     * arrives here as an empty list, because a count of zero was written for it.
     */
    private PlaylistContainer(Parcel in) {
        playlistInfo = PlaylistInfo.CREATOR.createFromParcel(in);
        mediaList = new ArrayList<>();
        int mediaListCount = in.readInt();
        for (int i = 0; i < mediaListCount; ++i) {
            mediaList.add(MediaInfo.CREATOR.createFromParcel(in));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        playlistInfo.writeToParcel(dest, flags);
        // A null list is still written as a count of 0, so the reader finds an int where it
        // expects one and reads no entries.
        dest.writeInt(mediaList != null ? mediaList.size() : 0);
        if (mediaList != null) {
            for (MediaInfo mediaInfo : mediaList) {
                mediaInfo.writeToParcel(dest, flags);
            }
        }
    }
}
