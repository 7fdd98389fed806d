/*
 * Playlist container with no fields of its own: MediaContainer holds the state and does the
 * parceling, and this class supplies only the concrete type. Instances come from
 * PlaylistInfoBuilder, whose createContainer hook returns a new empty PlaylistInfo, or from
 * CREATOR, which hands the Parcel to the parent constructor.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MediaSource;

/** 
 * Class to hold (list) of media items. 
 *
 */
public class PlaylistInfo extends MediaContainer {

    private PlaylistInfo() {
        super();
    }

    private PlaylistInfo(Parcel in){
        super(in);
    }

    public static final Parcelable.Creator<PlaylistInfo> CREATOR = new Parcelable.Creator<PlaylistInfo>() {
        public PlaylistInfo createPlaylistInfo(Parcel in) {
            return new PlaylistInfo(in);
        }
        
        public PlaylistInfo[] newPlaylistArray(int size) {
            return new PlaylistInfo[size];
        }

        @Override
        public PlaylistInfo createFromParcel(Parcel source) {
            return createPlaylistInfo(source);
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return newPlaylistArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates entirely, so super(in) in the Parcel constructor reads back exactly what the
        // parent wrote.
        super.writeToParcel(dest, flags);
    }

    /**
     * Builder for the Playlist instantiation.
     *
     */
    public static class PlaylistInfoBuilder extends MediaContainer.MediaContainerBuilder{

        public PlaylistInfoBuilder(String title, String url, MediaSource sourceType, int listSize){
            super(title, url, sourceType, listSize);
        }

        /**
         * self and createContainer are the parent builder's hooks; they route through self2 and
         * createPlaylist, which return the narrower playlist types.
         */
        @Override
        protected MediaContainer.MediaContainerBuilder self() {
            return self2();
        }

        protected PlaylistInfoBuilder self2(){
            return this;
        }

        @Override
        protected MediaContainer createContainer() {
            return createPlaylist();
        }

        protected PlaylistInfo createPlaylist(){
            PlaylistInfo info = new PlaylistInfo();
            return info;
        }
    }
}
