/*
 * Serves local images as albums and as month timelines. For timelines, every photo is collected
 * into one list, grouped into a map by year and month of modification date, and cached.
 * getTimelines and fetchTimelineContent share that map: the first subscription loads the photos
 * and later ones replay the result. getTimelines emits one pair per month, and
 * fetchTimelineContent emits the photos of a single month. Albums come from the repository
 * unsorted and are cached. Artist lookups throw.
 */
package unnamed;

import android.util.Pair;

import com.selrirex.allconnect.android.AllConnectApplication;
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
 * Local photo source
 */
public class LocalPhotoSource implements MediaLoader {
    private final AllConnectApplication app;
    private final MediaRepository repository;

    /**
     * Null until the first getAlbums call; later calls return the same cached stream.
     */
    private Observable<AlbumInfo> albums;
    /**
     * Shared by getTimelines and fetchTimelineContent; whichever runs first builds it, so both
     * work from one grouping.
     */
    private Observable<Map<TimelineInfo, List<MediaInfo>>> timelines;

    public LocalPhotoSource(final MediaRepository repository, final AllConnectApplication app) {
        this.repository = repository;
        this.app = app;
    }

    @Override
    public Observable<MediaInfo> fetchTimelineContent(final TimelineInfo info) {
        if (timelines == null) {
            timelines = loadTimelines();
        }
        // The requested month must be a key in the grouped map, e.g. one taken from getTimelines,
        // because a missing key gives null from the lookup.
        return timelines
                .map(timelineMap -> LocalPhotoSource.mediaForTimeline(info, timelineMap))
                .flatMap(LocalPhotoSource::wrapPhotoList);
    }

    @Override
    public Observable<MediaInfo> fetchAlbumContent(final AlbumInfo info) {
        // Album contents are not cached; each call goes to the repository.
        return repository.getPhotoAlbumMedia(info);
    }

    @Override
    public Observable<AlbumInfo> fetchArtistAlbums(final ArtistInfo info) {
        throw new UnsupportedOperationException(
                "fetchArtistAlbums not supported in LocalPhotos");
    }

    @Override
    public MediaType2 getType() {
        return MediaType2.IMAGE;
    }

    @Override
    public Observable<AlbumInfo> getAlbums() {
        if (albums == null) {
            albums = loadAlbums();
        }
        return albums;
    }

    @Override
    public Observable<Pair<TimelineInfo, List<MediaInfo>>> getTimelines() {
        if (timelines == null) {
            timelines = loadTimelines();
        }
        // One pair per month, in HashMap order, so months arrive in no defined sequence.
        return timelines.flatMap(LocalPhotoSource::toPairs);
    }

    private Observable<AlbumInfo> loadAlbums() {
        // cache makes later subscribers replay the first load; asObservable only hides the caching
        // operator from callers.
        return repository.getPhotoAlbums()
                .cache()
                .asObservable();
    }

    private Observable<Map<TimelineInfo, List<MediaInfo>>> loadTimelines() {
        // toList holds back all output until the repository stream completes; photos from two
        // different months then give a map with two keys.
        return repository.getAllPhotos()
                .toList()
                .map(LocalPhotoSource::groupByMonth)
                .cache();
    }

    static Observable<MediaInfo> wrapPhotoList(final List<MediaInfo> photos) {
        return Observable.from(photos);
    }

    /**
     * Groups by year and month (1 to 12) of the modification date in the default time zone, e.g.
     * a March photo goes to month 3. Dates must be non-null. Photos share a list only if
     * TimelineInfo has value equality, since HashMap keys by equals and hashCode.
     */
    static Map<TimelineInfo, List<MediaInfo>> groupByMonth(final List<MediaInfo> media) {
        Map<TimelineInfo, List<MediaInfo>> timelines = new HashMap<>();
        // One Calendar is reused for every photo; setTime overwrites its fields on each pass.
        Calendar calendar = Calendar.getInstance();
        for (final MediaInfo singleMedia : media) {
            final Date date = singleMedia.getDateModified();
            calendar.setTime(date);

            // Calendar.MONTH counts from 0, so adding 1 turns January's 0 into month 1.
            final TimelineInfo timeline = new TimelineInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

            // The first photo of a month creates that month's list; later photos of the same month
            // append to it.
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
        // Null when no photo falls in that month.
        return timelineMap.get(info);
    }

    static Observable<Pair<TimelineInfo, List<MediaInfo>>> toPairs(
            Map<TimelineInfo, List<MediaInfo>> listMap) {
        // Each pair holds the map's own list, so changes to a list show in the cached map.
        List<Pair<TimelineInfo, List<MediaInfo>>> pairs = new ArrayList<>();
        for (Map.Entry<TimelineInfo, List<MediaInfo>> entry : listMap.entrySet()) {
            pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return Observable.from(pairs);
    }
}
