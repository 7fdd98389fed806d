/*
 * Holds one subtitle search result as eleven immutable strings. The constructor is private, so
 * results come only from MapFactory.fromMap, which reads each value from a response map by its
 * key. The getters return the strings as stored.
 */
package unnamed;

import java.util.HashMap;

/**
 * A single subtitle search result.
 */
public class SearchSubtitles {
    /**
     * Every value stays a string, counts, ratings and frame rates included, so callers must parse
     * any value they need as a number.
     */
    private final String movieReleaseName;
    private final String idSubtitleFile;
    private final String subFormat;
    private final String subDownloadsCnt;
    private final String iso639;
    private final String movieFps;
    private final String subRating;
    private final String languageName;
    private final String subDownloadLink;
    private final String idMovieImdb;
    private final String subEncoding;

    /**
     * The arguments are positional strings, and the downloads count comes before the format here
     * while the fields list them the other way round. fromMap passes its values in this
     * constructor order, so swapping two would still compile.
     */
    private SearchSubtitles(String movieReleaseName, String idSubtitleFile, String subDownloadsCnt, String subFormat,
            String iso639, String movieFps, String subRating, String languageName, String subDownloadLink,
            String idMovieImdb, String subEncoding) {
        this.movieReleaseName = movieReleaseName;
        this.idSubtitleFile = idSubtitleFile;
        this.subFormat = subFormat;
        this.subDownloadsCnt = subDownloadsCnt;
        this.iso639 = iso639;
        this.movieFps = movieFps;
        this.subRating = subRating;
        this.languageName = languageName;
        this.subDownloadLink = subDownloadLink;
        this.idMovieImdb = idMovieImdb;
        this.subEncoding = subEncoding;
    }

    @Override
    public String toString() {
        // Lists every field, in an order that differs from the constructor's.
        return "SearchSubtitles{" +
                "movieReleaseName='" + movieReleaseName + '\'' +
                ", idSubtitleFile='" + idSubtitleFile + '\'' +
                ", subFormat='" + subFormat + '\'' +
                ", subRating='" + subRating + '\'' +
                ", subDownloadsCnt='" + subDownloadsCnt + '\'' +
                ", languageName='" + languageName + '\'' +
                ", iso639='" + iso639 + '\'' +
                ", subDownloadLink='" + subDownloadLink + '\'' +
                ", movieFPS='" + movieFps + '\'' +
                ", idMovieImdb='" + idMovieImdb + '\'' +
                ", subEncoding='" + subEncoding + '\'' +
                '}';
    }

    public String getMovieReleaseName() {
        return movieReleaseName;
    }

    public String getIdSubtitleFile() {
        return idSubtitleFile;
    }

    public String getSubDownloadsCnt() {
        return subDownloadsCnt;
    }

    public String getSubFormat() {
        return subFormat;
    }

    public String getSubRating() {
        return subRating;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getMovieFps() {
        return movieFps;
    }

    public String getIdMovieImdb() {
        return idMovieImdb;
    }

    public String getIso639() {
        return iso639;
    }

    public String getSubEncoding() {
        return subEncoding;
    }

    /**
     * Stateless, so one factory instance can build any number of results.
     */
    public static class MapFactory {
        public SearchSubtitles fromMap(HashMap<String, String> map) {
            // HashMap.get gives null for a missing key, so an absent field becomes null rather
            // than failing; the keys must match exactly, case included.
            return new SearchSubtitles(
                    map.get("MovieReleaseName"),
                    map.get("IDSubtitleFile"),
                    map.get("SubDownloadsCnt"),
                    map.get("SubFormat"),
                    map.get("ISO639"),
                    map.get("MovieFPS"),
                    map.get("SubRating"),
                    map.get("LanguageName"),
                    map.get("SubDownloadLink"),
                    map.get("IDMovieImdb"),
                    map.get("SubEncoding")
            );
        }
    }
}
