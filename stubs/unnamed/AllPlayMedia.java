package unnamed;

/**
 * Stand-in for the old AllPlay SDK's media description sent to a speaker.
 */
public class AllPlayMedia {
    private final String title;
    private final String url;
    private final String thumbnailUrl;
    private final int duration;
    private final String artist;
    private final String album;

    public AllPlayMedia(String title, String url, String thumbnailUrl, int duration, String artist, String album) {
        this.title = title;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }
}
