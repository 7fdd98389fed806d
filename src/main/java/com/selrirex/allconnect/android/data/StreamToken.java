/*
 * Identifies a stream by the id of the device that owns it plus a coarse kind, image or anything
 * else, and can cross process boundaries as a parcel. The two media-based factories return null
 * when no owner or device id is given. equals and hashCode both use both fields, so tokens built
 * separately for the same device and kind are interchangeable. MediaNotificationManager relies on
 * this by using the hash as its notification id.
 */
package com.selrirex.allconnect.android.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.Device2;
import unnamed.MediaType2;

/**
 * Immutable value object.
 */
public class StreamToken implements Parcelable {

    public enum StreamType {
        IMAGE, OTHER
    }

    private String deviceId;
    private StreamType streamType;

    private StreamToken(String deviceId, StreamType streamType) {
        this.deviceId = deviceId;
        this.streamType = streamType;
    }

    /**
     * Delegates to fromDeviceId with the owner's id. A null owner gives null rather than an
     * exception.
     */
    @Nullable
    public static StreamToken fromMedia(Device2 owner, MediaType2 mediaType2) {
        if (owner != null) {
            return fromDeviceId(owner.getDeviceId(), mediaType2);
        } else {
            return null;
        }
    }

    @Nullable
    public static StreamToken fromDeviceId(String deviceId, MediaType2 mediaType2) {
        if (deviceId != null) {
            // Every media type other than IMAGE collapses to OTHER, and so does a null type.
            StreamType streamType = mediaType2 == MediaType2.IMAGE
                    ? StreamType.IMAGE
                    : StreamType.OTHER;
            return new StreamToken(deviceId, streamType);
        } else {
            return null;
        }
    }

    @NonNull
    public static StreamToken create(@NonNull String deviceId, StreamType streamType) {
        return new StreamToken(deviceId, streamType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a StreamToken.
        if (o == null || getClass() != o.getClass()) return false;

        StreamToken that = (StreamToken) o;

        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;
        return streamType == that.streamType;

    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int hashCode() {
        // Combines the device id hash and the enum hash as 31 * idHash + typeHash, with 0 for a
        // null part. Equal tokens therefore give equal hashes and, in the notification manager,
        // the same notification id.
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + (streamType != null ? streamType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("StreamToken{deviceId=%s, streamType=%s}", deviceId, streamType);
    }

    @NonNull
    public StreamType getStreamType() {
        return streamType;
    }

    public static final Creator<StreamToken> CREATOR = new Creator<StreamToken>() {
        @Override
        public StreamToken createFromParcel(Parcel source) {
            return new StreamToken(source);
        }

        @Override
        public StreamToken[] newArray(int size) {
            return new StreamToken[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected StreamToken(Parcel in) {
        this.deviceId = in.readString();
        // valueOf throws if the string read is null or not a constant name, so the writer and
        // reader must share the same enum constants.
        this.streamType = StreamType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.streamType.name());
    }
}
