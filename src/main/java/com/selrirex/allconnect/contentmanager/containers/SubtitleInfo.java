/*
 * Describes one subtitle track and carries it across Parcels. A track has a language, an ISO code,
 * an imdbId string, fps text, and a map from format (VTT or SRT) to URI. SubtitleInfoBuilder takes
 * the language, code and URI map up front and the imdbId and fps through setters, and build passes
 * them all to the private constructor. writeToParcel and the Parcel constructor share one layout,
 * in which each format travels as its lowercase extension.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * SubtitleInfo. Class for holding information about subtitle files.
 */
public class SubtitleInfo implements Parcelable {

    private String language;
    private String isoCode;
    private String imdbId;
    private String fps;
    private Map<SubtitleFormat, String> uris;

    private SubtitleInfo(Parcel in) {
        this.language = in.readString();
        this.isoCode = in.readString();

        int size = in.readInt();
        // Reading from a Parcel always produces a map, empty when the count is 0.
        Map<SubtitleFormat, String> uris = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String format = in.readString();
            String uri = in.readString();
            // Formats are written via toString, which gives the extension such as "srt".
            // Upper-casing turns that into "SRT" so valueOf finds the constant. Any other name
            // throws IllegalArgumentException.
            uris.put(SubtitleInfo.SubtitleFormat.valueOf(format.toUpperCase()), uri);
        }

        this.uris = uris;
        this.imdbId = in.readString();
        this.fps = in.readString();
    }

    private SubtitleInfo(String language, String isoCode, Map<SubtitleFormat, String> uris, String imdbId, String fps) {
        this.language = language;
        this.isoCode = isoCode;
        this.uris = uris;
        this.imdbId = imdbId;
        this.fps = fps;
    }

    public String getFps() {
        return fps;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public Map<SubtitleFormat, String> getUris() {
        return uris;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String uriString = "{";

        // Iterates uris directly, so it needs a non-null map.
        for (Map.Entry<SubtitleFormat, String> entry : this.uris.entrySet()){
            uriString += entry.getKey().toString() + ", " + entry.getValue() + "; ";
        }

        uriString += "}";

        return "language=" + this.language +
                "; ISO649=" + this.isoCode +
                "; ImdbID=" + this.imdbId +
                "; fps=" + this.fps +
                "; uris=" + uriString;
    }

    public static final Parcelable.Creator<SubtitleInfo> CREATOR = new Parcelable.Creator<SubtitleInfo>() {
        public SubtitleInfo createSubtitleInfo(Parcel source) {
            return new SubtitleInfo(source);
        }

        public SubtitleInfo[] newSubtitleArray(int size) {
            return new SubtitleInfo[size];
        }

        @Override
        public SubtitleInfo createFromParcel(Parcel source) {
            return createSubtitleInfo(source);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return newSubtitleArray(size);
        }
    };

    public String getLanguage() {
        return this.language;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.language);
        dest.writeString(this.isoCode);
        // Writing the size first tells the reader how many format/URI pairs follow; uris must be
        // non-null here.
        dest.writeInt(this.uris.size());

        for (Map.Entry<SubtitleFormat, String> entry : uris.entrySet()) {
            dest.writeString(entry.getKey().toString());
            dest.writeString(entry.getValue());
        }

        dest.writeString(this.imdbId);
        dest.writeString(this.fps);
    }

    public static class SubtitleInfoBuilder {

        private String language;
        private String isoCode;
        private String imdbId;
        private String fps;
        private Map<SubtitleFormat, String> uris;

        /**
         * The map is stored by reference, so later changes by the caller show through in the built
         * SubtitleInfo.
         */
        public SubtitleInfoBuilder(String language, String isoCode, Map<SubtitleFormat, String> uris) {
            this.language = language;
            this.isoCode = isoCode;
            this.uris = uris;
        }

        public SubtitleInfo build() {
            return new SubtitleInfo(this.language, this.isoCode, this.uris, this.imdbId, this.fps);
        }

        public SubtitleInfoBuilder setImdbId(String imdbId) {
            this.imdbId = imdbId;
            return this;
        }

        public SubtitleInfoBuilder setFps(String fps) {
            this.fps = fps;
            return this;
        }
    }

    /**
     * toString returns the lowercase extension, and both the parcel format and
     * SubtitleInfo.toString rely on it.
     */
    public enum SubtitleFormat {
        VTT("vtt"), SRT("srt");

        private String extension;

        SubtitleFormat(String extension){
            this.extension = extension;
        }

        @Override
        public String toString() {
            return extension;
        }
    }
}
