package unnamed;

import android.support.v4.util.Pair;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

import rx.Observable;

public class LocalPlaylistSource implements PlaylistSource {
    private final MediaRepository repository;

    /**
     * Sorted playlist list, loaded on the first getPlaylists call and reused after that.
     */
    private Observable<List<PlaylistInfo>> playlists;
    private Observable<Pair<PlaylistInfo, List<MediaInfo>>> playlistMediaCache = null;

    public LocalPlaylistSource(final MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public Observable<MediaInfo> fetchPlaylistMedia(final PlaylistInfo info) {
        // Not cached, so each call queries the repository again.
        return repository.getPlaylistMedia(info);
    }

    @Override
    public Observable<PlaylistInfo> getPlaylists() {
        if (playlists == null) {
            playlists = loadPlaylists();
        }
        return playlists.flatMap(LocalPlaylistSource::wrapPlaylists);
    }

    public Observable<List<PlaylistInfo>> loadPlaylists() {
        return repository.getPlaylists()
                .toSortedList(LocalPlaylistSource::compareByTitle)
                .cache();
    }

    static Observable<PlaylistInfo> wrapPlaylists(final List<PlaylistInfo> playlists) {
        return Observable.from(playlists);
    }

    /**
     * Ignores case. A null title on either side throws NullPointerException.
     */
    static int compareByTitle(final PlaylistInfo i, final PlaylistInfo j) {
        return i.getTitle().compareToIgnoreCase(j.getTitle());
    }

}
