/*
 * Lists locally stored artists, sorted by title with case ignored, and fetches one artist's songs
 * from the repository. The sorted list is built once, cached and replayed, then flattened back
 * into single artists for each subscriber.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import rx.Observable;

public class LocalArtistSource implements ArtistSource {
    private final MediaRepository repository;

    /**
     * Null until the first getArtists call; afterwards later subscribers replay this cached sorted
     * list instead of querying again.
     */
    private Observable<List<ArtistInfo>> artists;

    public LocalArtistSource(final MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public Observable<MediaInfo> fetchArtistMedia(final ArtistInfo info) {
        return repository.getArtistSongs(info);
    }

    @Override
    public Observable<ArtistInfo> getArtists() {
        if (artists == null) {
            artists = loadArtists();
        }
        return artists.flatMap(LocalArtistSource::wrapArtists);
    }

    public Observable<List<ArtistInfo>> loadArtists() {
        return repository.getArtists()
                .toSortedList(LocalArtistSource::compareByTitle)
                .cache();
    }

    static Observable<ArtistInfo> wrapArtists(final List<ArtistInfo> artists) {
        return Observable.from(artists);
    }

    /**
     * Ignores case, e.g. "abba" sorts before "Beatles"; a null title throws.
     */
    static int compareByTitle(final ArtistInfo i, final ArtistInfo j) {
        return i.getTitle().compareToIgnoreCase(j.getTitle());
    }
}
