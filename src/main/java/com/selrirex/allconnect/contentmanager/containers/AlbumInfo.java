/*
 * Describes an album as a MediaContainer with an album id and artist name, built through
 * AlbumInfoBuilder or rebuilt from a Parcel. writeToParcel writes the MediaContainer fields first
 * and then these two strings, and the Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MediaSource;

public class AlbumInfo extends MediaContainer {
    protected volatile String albumId;
    protected String artistName;

    protected AlbumInfo() {
        //For builder
    }

    protected AlbumInfo(Parcel p) {
        super(p);
        albumId = p.readString();
        artistName = p.readString();
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumId() {
        return albumId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(albumId);
        dest.writeString(artistName);
    }

    public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {
        public AlbumInfo createFromParcel(Parcel p) {
            return new AlbumInfo(p);
        }

        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };

    public static class AlbumInfoBuilder extends MediaContainer.MediaContainerBuilder {
        public AlbumInfoBuilder(String id, String title, MediaSource sourceType, int size) {
            super(id, title, sourceType, size);
        }

        /**
         * Called from the MediaContainerBuilder constructor, so it runs before this builder's own
         * constructor body.
         */
        protected AlbumInfo.AlbumInfoBuilder selfBuilder() {
            return this;
        }

        @Override
        protected MediaContainer.MediaContainerBuilder self() {
            return selfBuilder();
        }

        /**
         * Runs inside the superclass constructor, so it must not rely on fields of this builder.
         */
        protected AlbumInfo newAlbumInfo() {
            return new AlbumInfo();
        }

        @Override
        protected MediaContainer createContainer() {
            return newAlbumInfo();
        }

        public AlbumInfo.AlbumInfoBuilder withAlbumId(String albumId) {
            ((AlbumInfo) container).albumId = albumId;
            return (AlbumInfo.AlbumInfoBuilder) builder;
        }

        public AlbumInfo.AlbumInfoBuilder withArtistName(String artistName) {
            ((AlbumInfo) container).artistName = artistName;
            return (AlbumInfo.AlbumInfoBuilder) builder;
        }
    }

}
