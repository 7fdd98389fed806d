/*
 * Carries a video's duration alongside the path that Media keeps, and moves both across Android
 * Parcels. writeToParcel writes Media's fields and then the duration, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Both constructors are private, so
 * new instances come from the nested builder.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video item holding its duration on top of the path from Media.
 */
public class VideoMedia extends Media {
    long duration;

    private VideoMedia(long duration, String path) {
        super(path);
        this.duration = duration;
    }

    /**
     * Media's fields are read first through super, then the long; this order must mirror
     * writeToParcel or the duration would be read from the wrong bytes.
     */
    private VideoMedia(Parcel p) {
        super(p);
        duration = p.readLong();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    public static final Parcelable.Creator<VideoMedia> CREATOR = new Parcelable.Creator<VideoMedia>() {
        public VideoMedia createFromParcel(Parcel p) {
            return new VideoMedia(p);
        }

        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };

    /**
     * A field left unset by withDuration or withPath stays at 0 or null, and build hands it to the
     * private constructor as it is.
     */
    static class VideoMediaBuilder {
        private long duration;
        private String path;

        public VideoMedia build() {
            return new VideoMedia(duration, path);
        }

        public VideoMediaBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public VideoMediaBuilder withPath(String path) {
            this.path = path;
            return this;
        }
    }
}
