/*
 * Serves albums and month timelines for one media type chosen at construction, IMAGE or VIDEO, and
 * yields null for any other type. The constructor writes the source id into the repository before
 * any query. Images keep the repository's albums. All videos are instead collected into one album,
 * and asking for any album's contents returns every video. Timelines are built only by
 * getTimelines, so fetchTimelineContent returns null until getTimelines has been called.
 */
package unnamed;

import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Serves either image or video albums and timelines from the repository, depending on the type.
 */
public class PhotoVideoSource implements MediaLoader {
    /**
     * Fixed at construction and checked by every loader to choose between the image and video
     * queries.
     */
    private final MediaType2 type;
    private final MediaRepository repository;

    /**
     * Lazily filled by getAlbums or fetchTimelineContent and stays null for types other than IMAGE
     * and VIDEO.
     */
    private Observable<AlbumInfo> albums;

    /**
     * Only getTimelines assigns this, so fetchTimelineContent depends on getTimelines having run
     * first.
     */
    private Observable<Map<TimelineInfo, List<MediaInfo>>> timelines;

    public PhotoVideoSource(final MediaRepository repository, final String sourceId,
                            final MediaType2 type) {
        this.type = type;
        this.repository = repository;
        // Set here so the id is in place before any later repository query made by this loader.
        this.repository.setSourceId(sourceId);
    }

    @Override
    public Observable<MediaInfo> fetchTimelineContent(final TimelineInfo info) {
        if (albums == null) {
            albums = loadAlbums();
        }
        // Without a prior getTimelines call there is no map to search, and the caller gets null
        // instead of a stream.
        if (timelines == null) {
            return null;
        }
        return timelines
                .map(timelineMap -> mediaForTimeline(info, timelineMap))
                .flatMap(PhotoVideoSource::wrapMediaList);
    }

    @Override
    public Observable<MediaInfo> fetchAlbumContent(final AlbumInfo info) {
        final Observable<MediaInfo> result;
        // For VIDEO the album argument is ignored and all videos are returned, matching the single
        // album built by createVideosAlbum.
        if (type == MediaType2.IMAGE) {
            return repository.getAlbumImages(info, true);
        } else if (type == MediaType2.VIDEO) {
            result = repository.getVideos(true);
            return result;
        }
        // Reached only for a type other than IMAGE or VIDEO.
        return null;
    }

    @Override
    public Observable<AlbumInfo> fetchArtistAlbums(final ArtistInfo info) {
        // Always returns null instead of a stream, so callers must check before subscribing.
        return null;
    }

    @Override
    public MediaType2 getType() {
        return type;
    }

    @Override
    public Observable<AlbumInfo> getAlbums() {
        if (albums == null) {
            albums = loadAlbums();
        }
        // loadAlbums returns null for other types, and that null passes straight to the caller.
        if (null == albums) {
            return null;
        }
        return albums;
    }

    @Override
    public Observable<Pair<TimelineInfo, List<MediaInfo>>> getTimelines() {
        if (timelines == null) {
            timelines = loadTimelines();
        }
        // loadTimelines yields null for types other than IMAGE and VIDEO, so callers must check
        // the result.
        if (timelines == null) {
            return null;
        }
        return timelines.flatMap(PhotoVideoSource::toPairs);
    }

    /**
     * Both branches group by month in the same way and differ only in the repository query; cache
     * makes later subscribers replay the first grouping.
     */
    public Observable<Map<TimelineInfo, List<MediaInfo>>> loadTimelines() {
        if (MediaType2.IMAGE == type) {
            return repository.getPhotos(true)
                    .toList()
                    .map(this::groupIntoTimelines)
                    .cache();
        } else if (MediaType2.VIDEO == type) {
            return repository.getVideos(true)
                    .toList()
                    .map(this::groupIntoTimelinesAlt)
                    .cache();
        }
        return null;
    }

    private Observable<AlbumInfo> loadAlbums() {
        if (MediaType2.IMAGE == type) {
            return repository.getImageAlbums(true, true).cache();
        } else if (MediaType2.VIDEO == type) {
            // toList gathers every video before one album is built, so getAlbums emits exactly one
            // album for VIDEO.
            return repository.getVideos(true).toList().map(PhotoVideoSource::createVideosAlbum).cache();
        }
        return null;
    }

    private Map<TimelineInfo, List<MediaInfo>> groupIntoTimelines(final List<MediaInfo> media) {
        return groupByMonth(media);

    }

    private Map<TimelineInfo, List<MediaInfo>> groupIntoTimelinesAlt(final List<MediaInfo> media) {
        return groupByMonth(media);
    }

    /**
     * Buckets by year and month (1 to 12) of the modification date, in the default time zone. A
     * file from March lands under month 3. Every date must be non-null. Empty input gives an empty
     * map.
     */
    private Map<TimelineInfo, List<MediaInfo>> groupByMonth(final List<MediaInfo> media) {
        Map<TimelineInfo, List<MediaInfo>> timelines = new HashMap<>();
        // The same Calendar is reused for each item, and setTime overwrites its fields every time.
        Calendar calendar = Calendar.getInstance();
        for (final MediaInfo singleMedia : media) {
            final Date date = singleMedia.getDateModified();
            calendar.setTime(date);

            // Calendar.MONTH is zero-based, so adding 1 maps January from 0 to 1.
            final TimelineInfo timeline = new TimelineInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

            // The first item of a month creates its list, and later items append.
            if (timelines.containsKey(timeline)) {
                timelines.get(timeline).add(singleMedia);
            } else {
                timelines.put(timeline, new ArrayList<>());
                timelines.get(timeline).add(singleMedia);
            }
        }

        return timelines;
    }

    static List<MediaInfo> mediaForTimeline(TimelineInfo info,
                                            Map<TimelineInfo, List<MediaInfo>> timelineMap) {
        // Null when the month is not a key in the map.
        return timelineMap.get(info);
    }

    static AlbumInfo createVideosAlbum(List<MediaInfo> mediaInfos) {
        // Titled "Videos" with its count taken from the list size, so twelve videos give an album
        // of count 12.
        return (AlbumInfo) new AlbumInfo.AlbumInfoBuilder(
                "", "Videos", MediaSource.FACEBOOK, mediaInfos.size()).build();
    }

    static Observable<Pair<TimelineInfo, List<MediaInfo>>> toPairs(
            Map<TimelineInfo, List<MediaInfo>> listMap) {
        // Each pair shares the map's list rather than a copy, so edits reach the cached map.
        List<Pair<TimelineInfo, List<MediaInfo>>> pairs = new ArrayList<>();
        for (Map.Entry<TimelineInfo, List<MediaInfo>> entry : listMap.entrySet()) {
            pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return Observable.from(pairs);
    }

    static Observable<MediaInfo> wrapMediaList(List<MediaInfo> mediaList) {
        // Re-emits the list's items one at a time, in list order.
        return Observable.from(mediaList);
    }
}
