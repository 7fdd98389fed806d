package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

import rx.Observable;

public class LocalSongSource implements LibraryService {
    private final MediaRepository repository;
    /**
     * All songs sorted by title, loaded on the first getSongs call and reused for later calls.
     */
    private Observable<List<MediaInfo>> songs;

    public LocalSongSource(final MediaRepository repository) {
        this.repository = repository;
    }

    @Override
    public Observable<MediaInfo> fetchPlaylistMedia(final PlaylistInfo info) {
        return repository.getPlaylistMedia(info);
    }

    @Override
    public Observable<MediaInfo> fetchAlbumMedia(final AlbumInfo info) {
        return repository.getAlbumSongs(info);
    }

    @Override
    public Observable<MediaInfo> getSongs() {
        if (songs == null) {
            songs = loadSongs();
        }
        return songs.flatMap(LocalSongSource::wrapSongs);
    }

    private Observable<List<MediaInfo>> loadSongs() {
        return repository.getSongs()
                .toSortedList(LocalSongSource::compareByTitle)
                .cache();
    }

    static Observable<MediaInfo> wrapSongs(final List<MediaInfo> songs) {
        return Observable.from(songs);
    }

    /**
     * Ignores case, so "abc" and "ABC" tie. Both titles must be non-null or a NullPointerException
     * is thrown.
     */
    static int compareByTitle(final MediaInfo i, final MediaInfo j) {
        return i.getTitle().compareToIgnoreCase(j.getTitle());
    }

}
