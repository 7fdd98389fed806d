/*
 * Holds one subtitle quick-suggest result as six strings: movie name, year, kind, IMDB id, IMDB
 * rating and number of subtitles found. Instances come either from the nested mapper, which pulls
 * the values out of a string map by fixed keys, or from a parcel. All six fields stay raw strings;
 * the year, the rating and the count are never parsed.
 */
package com.selrirex.allconnect.android.data.subs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Value object representing subtitle quick suggest
 */
public class QuickSuggest implements Parcelable {

    private final String movieName;
    private final String movieYear;
    private final String movieKind;
    private final String imdbId;
    private final String imdbRating;
    private final String subtitlesFound;

    private QuickSuggest(String movieName, String movieYear, String movieKind, String imdbId, String imdbRating, String subtitlesFound) {
        this.movieName = movieName;
        this.movieYear = movieYear;
        this.movieKind = movieKind;
        this.imdbId = imdbId;
        this.imdbRating = imdbRating;
        this.subtitlesFound = subtitlesFound;
    }

    /**
     * Reads the six strings in the same order writeToParcel writes them. Any reordering has to be
     * made on both sides at once.
     */
    private QuickSuggest(Parcel source) {
        movieName = source.readString();
        movieYear = source.readString();
        movieKind = source.readString();
        imdbId = source.readString();
        imdbRating = source.readString();
        subtitlesFound = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Labels each field with the same key name the mapper reads, so the output can be matched
        // against the source map.
        return "MovieName=" + movieName +
                ",MovieYear=" + movieYear +
                ",MovieKind=" + movieKind +
                ",IDMovieIMDB=" + imdbId +
                ",MovieImdbRating=" + imdbRating +
                ",SubtitlesFound="+subtitlesFound;
    }

    public String getMovieName() {
        return movieName;
    }

    public String getMovieYear() {
        return movieYear;
    }

    public String getImdbId() {
        return imdbId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(movieName);
        dest.writeString(movieYear);
        dest.writeString(movieKind);
        dest.writeString(imdbId);
        dest.writeString(imdbRating);
        dest.writeString(subtitlesFound);
    }

    public static final Parcelable.Creator<QuickSuggest> CREATOR = new Parcelable.Creator<QuickSuggest>() {
        @Override
        public QuickSuggest createFromParcel(Parcel source) {
            return new QuickSuggest(source);
        }

        @Override
        public QuickSuggest[] newArray(int size) {
            return new QuickSuggest[size];
        }
    };

    /**
     * Turns a key-to-value string map into a QuickSuggest. The mapper is stateless, so one
     * instance can serve any number of maps.
     */
    public static class QuickSuggestMapper {

        /**
         * A key missing from the map gives a null field, with no validation or conversion. The map
         * itself must be non-null, because get is called on it directly.
         */
        public QuickSuggest fromMap(HashMap<String, String> map) {
            return new QuickSuggest(map.get("MovieName"),
                    map.get("MovieYear"),
                    map.get("MovieKind"),
                    map.get("IDMovieIMDB"),
                    map.get("MovieImdbRating"),
                    map.get("SubtitlesFound"));
        }
    }
}
