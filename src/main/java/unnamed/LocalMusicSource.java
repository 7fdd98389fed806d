/*
 * Loads local audio albums for the media loader interface: getAlbums builds a title-sorted list
 * once, caches it and re-emits the albums one by one. Album and artist lookups go straight to the
 * repository. The timeline methods throw UnsupportedOperationException, so callers must not ask an
 * AUDIO loader for timelines.
 */
package unnamed;

import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import rx.Observable;

/**
 * Local music
 */
public class LocalMusicSource implements MediaLoader {
    private final MediaRepository repository;

    /**
     * Null until the first getAlbums call; after that it holds the cached sorted list that every
     * later subscriber replays.
     */
    private Observable<List<AlbumInfo>> albums;

    public LocalMusicSource(final MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public Observable<MediaInfo> fetchTimelineContent(TimelineInfo info) {
        throw new UnsupportedOperationException("fetchTimelineContent not supported in LocalMusic");
    }

    @Override
    public Observable<MediaInfo> fetchAlbumContent(AlbumInfo info) {
        return repository.getAlbumSongs(info);
    }

    @Override
    public Observable<AlbumInfo> fetchArtistAlbums(final ArtistInfo info) {
        return repository.getArtistAlbums(info);
    }

    @Override
    public MediaType2 getType() {
        return MediaType2.AUDIO;
    }

    // Lazily initialize observables.
    @Override
    public Observable<AlbumInfo> getAlbums() {
        if (albums == null) {
            albums = loadAlbums();
        }
        // flatMap turns the single emitted list into one emission per album, keeping the sorted
        // order.
        return albums.flatMap(LocalMusicSource::wrapAlbums);
    }

    @Override
    public Observable<Pair<TimelineInfo, List<MediaInfo>>> getTimelines() {
        throw new UnsupportedOperationException("fetchTimelines not supported in LocalMusic");
    }

    private Observable<List<AlbumInfo>> loadAlbums() {
        // toSortedList waits for the repository stream to complete before emitting, and cache
        // stops later subscribers from running the query again.
        return repository.getMusicAlbums()
                .toSortedList(LocalMusicSource::compareByTitle)
                .cache();
    }

    static Observable<AlbumInfo> wrapAlbums(final List<AlbumInfo> albums) {
        return Observable.from(albums);
    }

    static int compareByTitle(final AlbumInfo i, final AlbumInfo j) {
        // Ignores case, e.g. "blue" sorts before "Red"; a null title throws.
        return i.getTitle().compareToIgnoreCase(j.getTitle());
    }
}
