/*
 * Holds an image's path, orientation and location, created only through ImageMediaBuilder or
 * CREATOR since both constructors are private. Media handles the path first in the Parcel,
 * followed by orientation as an int and location as a string, and the Parcel constructor reads
 * them in that order.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMedia extends Media {

    private int orientation;
    private String location;

    /**
     * Values are kept as given; no range is checked on orientation.
     */
    private ImageMedia(int orientation, String location, String path) {
        super(path);
        this.orientation = orientation;
        this.location = location;
    }

    private ImageMedia(Parcel p) {
        super(p);
        orientation = p.readInt();
        location = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(orientation);
        dest.writeString(location);
    }

    public static final Parcelable.Creator<ImageMedia> CREATOR = new Parcelable.Creator<ImageMedia>() {
        public ImageMedia createFromParcel(Parcel p) {
            return new ImageMedia(p);
        }

        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };

    /**
     * Unset fields stay 0 or null; each build call makes a new ImageMedia from the current values,
     * so one builder can produce several.
     */
    static class ImageMediaBuilder {
        private int orientation;
        private String location;
        private String path;

        public ImageMediaBuilder withOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ImageMediaBuilder withLocation(String location) {
            this.location = location;
            return this;
        }

        public ImageMediaBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        public ImageMedia build() {
            return new ImageMedia(orientation, location, path);
        }
    }
}
