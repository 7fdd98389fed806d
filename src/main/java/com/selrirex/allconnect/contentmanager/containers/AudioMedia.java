/*
 * Carries one audio file's path, artist, album, duration and track number. It is made through the
 * package-private AudioMediaBuilder or restored from a Parcel. Media writes and reads the path
 * first, and this class then handles artist, album, duration and trackNumber in that fixed order
 * in both writeToParcel and the Parcel constructor.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioMedia extends Media {
    String artist;
    String album;
    long duration;
    int trackNumber;

    /**
     * Values are stored as given, without checks; the path is handed to Media.
     */
    private AudioMedia(String artist, String album, long duration, String path, int trackNumber) {
        super(path);
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }

    private AudioMedia(Parcel p) {
        super(p);
        artist = p.readString();
        album = p.readString();
        duration = p.readLong();
        // trackNumber is read last, as it is written last in writeToParcel.
        trackNumber = p.readInt();
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(artist);
        dest.writeString(album);
        // duration is written as a long, so the reader must use readLong at the same spot.
        dest.writeLong(duration);
        dest.writeInt(trackNumber);
    }

    public static final Parcelable.Creator<AudioMedia> CREATOR = new Parcelable.Creator<AudioMedia>() {
        public AudioMedia createFromParcel(Parcel p) {
            return new AudioMedia(p);
        }

        public AudioMedia[] newArray(int size) {
            return new AudioMedia[size];
        }
    };

    /**
     * Any field not set stays null or 0 in the built AudioMedia; build can be called more than
     * once, and each call makes a new object.
     */
    static class AudioMediaBuilder {
        private long duration;
        private String path;
        private String album;
        private String artist;
        private int trackNumber;

        public AudioMedia build() {
            return new AudioMedia(artist, album, duration, path, trackNumber);
        }

        public AudioMediaBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AudioMediaBuilder withTrackNumber(int trackNumber) {
            this.trackNumber = trackNumber;
            return this;
        }

        public AudioMediaBuilder withAlbum(String album) {
            this.album = album;
            return this;
        }

        public AudioMediaBuilder withArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public AudioMediaBuilder withPath(String path) {
            this.path = path;
            return this;
        }
    }
}
