/*
 * Extends an album with a cloud id and description. Its Parcel form nests three layers:
 * MediaContainer fields, then AlbumInfo's albumId and artistName, then cloudId and description.
 * The Parcel constructor walks back through super(p) in the same order. CloudAlbumInfoBuilder
 * derives from MediaContainerBuilder, not AlbumInfoBuilder, so it has no withAlbumId or
 * withArtistName; those stay null unless setAlbumId is called on the built object.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import unnamed.MediaSource;

public class CloudAlbumInfo extends AlbumInfo implements Serializable {
    private String cloudId;
    private String description;

    private CloudAlbumInfo() {
        //For builder
    }

    /**
     * super(p) must come first so AlbumInfo consumes its fields before cloudId is read.
     */
    private CloudAlbumInfo(Parcel p) {
        super(p);
        cloudId = p.readString();
        description = p.readString();
    }

    public String getCloudId() {
        return cloudId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cloudId);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<CloudAlbumInfo> CREATOR = new Parcelable.Creator<CloudAlbumInfo>() {
        public CloudAlbumInfo createFromParcel(Parcel p) {
            return new CloudAlbumInfo(p);
        }

        public CloudAlbumInfo[] newArray(int size) {
            return new CloudAlbumInfo[size];
        }
    };

    public static class CloudAlbumInfoBuilder extends MediaContainer.MediaContainerBuilder {
        public CloudAlbumInfoBuilder(String id, String title, MediaSource sourceType, int size) {
            super(id, title, sourceType, size);
        }

        @Override
        protected MediaContainer createContainer() {
            return newCloudAlbumInfo();
        }

        @Override
        protected MediaContainer.MediaContainerBuilder self() {
            return selfBuilder();
        }

        protected CloudAlbumInfo.CloudAlbumInfoBuilder selfBuilder() {
            return this;
        }

        /**
         * Must not use builder fields, as it runs from the superclass constructor.
         */
        protected CloudAlbumInfo newCloudAlbumInfo() {
            return new CloudAlbumInfo();
        }

        public CloudAlbumInfo.CloudAlbumInfoBuilder withCloudId(String cloudId) {
            ((CloudAlbumInfo) container).cloudId = cloudId;
            return (CloudAlbumInfo.CloudAlbumInfoBuilder) builder;
        }

        public CloudAlbumInfo.CloudAlbumInfoBuilder withDescription(String description) {
            ((CloudAlbumInfo) container).description = description;
            return (CloudAlbumInfo.CloudAlbumInfoBuilder) builder;
        }
    }
}
