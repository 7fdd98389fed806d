/*
 * Serves local videos as albums and as month timelines, using the same structure as the photo
 * loader. All videos are gathered into one list, grouped by year and month of modification date
 * into a map, and cached. That map feeds both getTimelines, which emits one pair per month, and
 * fetchTimelineContent, which emits one month's videos. Video albums come from the repository
 * unsorted, behind a lazily built cache, and artist album lookups throw.
 */
package unnamed;

import android.app.Application;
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

public class LocalVideoSource implements MediaLoader {

    private final Application app;
    private final MediaRepository repository;

    /**
     * Null until the first getAlbums call, which stores the cached repository stream here for
     * reuse.
     */
    private Observable<AlbumInfo> albums;
    /**
     * Built by whichever of getTimelines or fetchTimelineContent is called first; the other then
     * reuses the same cached map.
     */
    private Observable<Map<TimelineInfo, List<MediaInfo>>> timelines;

    public LocalVideoSource(final MediaRepository repository, final AllConnectApplication app) {
        this.repository = repository;
        this.app = app;
    }

    @Override
    public Observable<MediaInfo> fetchTimelineContent(final TimelineInfo info) {
        if (timelines == null) {
            timelines = loadTimelines();
        }
        // The month must already be a key in the map, such as a month emitted by getTimelines;
        // otherwise the lookup returns null.
        return timelines
                .map(timelineMap -> LocalVideoSource.mediaForTimeline(info, timelineMap))
                .flatMap(LocalVideoSource::wrapVideoList);
    }

    @Override
    public Observable<MediaInfo> fetchAlbumContent(final AlbumInfo info) {
        // Goes to the repository on each call; nothing is cached for album contents.
        return repository.getVideoAlbumMedia(info);
    }

    @Override
    public Observable<AlbumInfo> fetchArtistAlbums(final ArtistInfo info) {
        throw new UnsupportedOperationException(
                "fetchArtistAlbums not supported in LocalVideo");
    }

    @Override
    public MediaType2 getType() {
        return MediaType2.VIDEO;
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
        // Emits one pair per month, in HashMap iteration order rather than by date.
        return timelines.flatMap(LocalVideoSource::toPairs);
    }

    private Observable<AlbumInfo> loadAlbums() {
        // cache makes every subscriber after the first replay the same albums without a new query.
        return repository.getVideoAlbums()
                .cache();
    }

    private Observable<Map<TimelineInfo, List<MediaInfo>>> loadTimelines() {
        // Nothing is emitted until the repository stream completes, since toList must see every
        // video before grouping; three videos from two months give two keys.
        return repository.getAllVideos()
                .toList()
                .map(LocalVideoSource::groupByMonth)
                .cache();
    }

    static Observable<MediaInfo> wrapVideoList(final List<MediaInfo> videos) {
        return Observable.from(videos);
    }

    /**
     * Groups by year and month (1 to 12) of the modification date in the default time zone; a
     * video from March falls under month 3. Null dates are not allowed. One month shares a list
     * only if TimelineInfo has value equality under HashMap's equals and hashCode.
     */
    static Map<TimelineInfo, List<MediaInfo>> groupByMonth(final List<MediaInfo> media) {
        Map<TimelineInfo, List<MediaInfo>> timelines = new HashMap<>();
        // A single Calendar serves the whole loop, and setTime replaces its fields for each video.
        Calendar calendar = Calendar.getInstance();
        for (final MediaInfo singleMedia : media) {
            final Date date = singleMedia.getDateModified();
            calendar.setTime(date);

            // Calendar.MONTH starts at 0, hence the added 1, so December's 11 becomes 12.
            final TimelineInfo timeline = new TimelineInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

            // Creates the month's list on its first video and appends to it afterwards.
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
        // Gives null for a month with no videos.
        return timelineMap.get(info);
    }

    static Observable<Pair<TimelineInfo, List<MediaInfo>>> toPairs(
            Map<TimelineInfo, List<MediaInfo>> listMap) {
        // Pairs refer to the map's lists directly, so editing one alters the cached timeline map.
        List<Pair<TimelineInfo, List<MediaInfo>>> pairs = new ArrayList<>();
        for (Map.Entry<TimelineInfo, List<MediaInfo>> entry : listMap.entrySet()) {
            pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return Observable.from(pairs);
    }
}
