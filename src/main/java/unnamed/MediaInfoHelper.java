/*
 * Keeps two static maps keyed by the MediaInfo's int id: one holds the feed image id, the other
 * its votes. create builds an online JPEG MediaInfo and records both; getWowCount and getMediaId
 * look them up. All map access is synchronized on the class.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the feed image (id and votes) behind each MediaInfo the feed presenters build.
 */
public final class MediaInfoHelper {
    private static final Map<Integer, String> IDS = new HashMap<>();
    private static final Map<Integer, Integer> VOTES = new HashMap<>();

    private MediaInfoHelper() {}

    /**
     * The feed id is also set as title2. A null votes value is stored as 0: after create("abc",
     * url, thumb, null), getWowCount returns 0. A later MediaInfo with the same getId overwrites
     * both entries.
     */
    public static synchronized MediaInfo create(String id, String url, String thumbnailUrl, Integer votes) {
        MediaInfo mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, MediaSource.ONLINE, url, "image/jpeg")
                .setThumbnailUrl(thumbnailUrl)
                .setTitle2(id)
                .build();
        IDS.put(mediaInfo.getId(), id);
        VOTES.put(mediaInfo.getId(), votes == null ? 0 : votes);
        return mediaInfo;
    }

    public static synchronized int getWowCount(MediaInfo mediaInfo) {
        Integer votes = VOTES.get(mediaInfo.getId());
        // A MediaInfo not recorded by create also gives 0.
        return votes == null ? 0 : votes;
    }

    public static int getRating(MediaInfo mediaInfo) {
        // Returns the same value as getWowCount.
        return getWowCount(mediaInfo);
    }

    public static synchronized String getMediaId(MediaInfo mediaInfo) {
        // Null for a MediaInfo not built by create.
        return IDS.get(mediaInfo.getId());
    }
}
