/*
 * Holds an artist container with track and album counts on top of the MediaContainer fields.
 * Instances come only from ArtistInfoBuilder or CREATOR, since both constructors are private. The
 * Parcel constructor reads the superclass fields, then trackCount, then albumCount, which matches
 * the order in which writeToParcel writes them.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MediaSource;

public class ArtistInfo extends MediaContainer {
    private int trackCount;
    private int albumCount;

    private ArtistInfo() {
        //For builder
    }

    private ArtistInfo(Parcel p) {
        super(p);
        trackCount = p.readInt();
        albumCount = p.readInt();
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(trackCount);
        dest.writeInt(albumCount);
    }

    public static final Parcelable.Creator<ArtistInfo> CREATOR = new Parcelable.Creator<ArtistInfo>() {
        public ArtistInfo createFromParcel(Parcel p) {
            return new ArtistInfo(p);
        }

        public ArtistInfo[] newArray(int size) {
            return new ArtistInfo[size];
        }
    };

    public static class ArtistInfoBuilder extends MediaContainer.MediaContainerBuilder {
        /**
         * The size passed here goes to MediaContainer.size; the counts are set separately.
         */
        public ArtistInfoBuilder(String id, String title, MediaSource sourceType, int size) {
            super(id, title, sourceType, size);
        }

        @Override
        protected MediaContainer createContainer() {
            return newArtistInfo();
        }

        @Override
        protected MediaContainer.MediaContainerBuilder self() {
            return selfBuilder();
        }

        protected ArtistInfo.ArtistInfoBuilder selfBuilder() {
            return this;
        }

        protected ArtistInfo newArtistInfo() {
            return new ArtistInfo();
        }

        public ArtistInfo.ArtistInfoBuilder withAlbumCount(int count) {
            ((ArtistInfo) container).albumCount = count;
            return this;
        }

        public ArtistInfo.ArtistInfoBuilder withTrackCount(int count) {
            ((ArtistInfo) container).trackCount = count;
            return this;
        }
    }
}
