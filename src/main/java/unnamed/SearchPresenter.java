/*
 * Searches songs, albums, artists and playlists by title and streams results to a search view as
 * Suggestion rows. Each query cancels the previous one and merges the four sources on an IO
 * thread, delivering to the main thread. Every matching item is cached by id in a per-kind map, so
 * that onSuggestionSelected can map a chosen suggestion back to its object: it opens albums,
 * artists and playlists in the view and plays songs on the current device. loadResults empties the
 * caches, and detachSearchView calls it after cancelling any running search.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenter extends SearchPresenter2 {
    private final LibraryService mediaSearch;
    private final MediaLoader albumSearch;
    private final ArtistSource artistSearch;
    private final PlaylistSource playlistSearch;

    /**
     * Synchronized because doOnNext writes them on a scheduler thread while onSuggestionSelected
     * reads them on the main thread; keys are the same id strings the suggestions carry.
     */
    private final Map<String, MediaInfo> mediaById = Collections.synchronizedMap(new HashMap<String, MediaInfo>());
    private final Map<String, AlbumInfo> albumById = Collections.synchronizedMap(new HashMap<String, AlbumInfo>());
    private final Map<String, ArtistInfo> artistById = Collections.synchronizedMap(new HashMap<String, ArtistInfo>());
    private final Map<String, PlaylistInfo> playlistById = Collections.synchronizedMap(new HashMap<String, PlaylistInfo>());

    /**
     * The running search, replaced on each query and cancelled on detach.
     */
    private Subscription searchSubscription = null;

    @SuppressWarnings("UnusedDeclaration") // Called through Injection
    @Inject
    public SearchPresenter(LibraryService mediaSearch,
                           MediaLoader albumSearch,
                           ArtistSource artistSearch,
                           PlaylistSource playlistSearch,
                           Device device,
                           StreamService streamService,
                           EventBus streamManager
    ) {
        super(device, streamService, streamManager);
        this.mediaSearch = mediaSearch;
        this.albumSearch = albumSearch;
        this.artistSearch = artistSearch;
        this.playlistSearch = playlistSearch;
    }

    @Override
    public void detachSearchView(SearchView view) {
        // Cancels any running search, then refreshes the view and empties the caches before the
        // base detach runs.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
        refreshView((SearchView) getView());
        loadResults();
        super.detachSearchView(view);
    }

    @Override
    public void onViewDetached(LoadableView view) {
        detachSearchView((SearchView) view);
    }

    @Override
    protected void searchQuery(String searchTerm) {

        // Earlier results stop reaching the view, but the caches are not cleared here, so entries
        // from previous queries stay until loadResults.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        // Only titles are lowercased, so "rock" matches "Rock Me" while "Rock" matches nothing;
        // each source filters, caches and converts its matches, the merged stream is filtered
        // again on suggestion titles, and completion calls attachResultsView.
        searchSubscription = mediaSearch
                .getSongs()
                .filter((MediaInfo song) -> matchesTitle(searchTerm, song))
                .doOnNext((MediaInfo song) -> cacheMedia(song))
                .flatMap((MediaInfo song) -> toResult(song))
                .mergeWith(albumSearch
                                .getAlbums()
                                .filter((AlbumInfo album) -> matchesTitle(searchTerm, album))
                                .doOnNext((AlbumInfo album) -> cacheAlbum(album))
                                .flatMap((AlbumInfo album) -> toResult(album))
                )
                .mergeWith(artistSearch
                                .getArtists()
                                .filter((ArtistInfo artist) -> matchesTitle(searchTerm, artist))
                                .doOnNext((ArtistInfo artist) -> cacheArtist(artist))
                                .flatMap((ArtistInfo artist) -> toResult(artist))
                )
                .mergeWith(playlistSearch
                                .getPlaylists()
                                .filter((PlaylistInfo playlist) -> matchesTitle(searchTerm, playlist))
                                .doOnNext((PlaylistInfo playlist) -> cachePlaylist(playlist))
                                .flatMap((PlaylistInfo playlist) -> toResult(playlist))
                )
                .filter((Suggestion suggestion) -> matchesTitle(searchTerm, suggestion))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Suggestion suggestion) -> showResult(suggestion),
                        (Throwable e) -> showError(e),
                        () -> attachResultsView());
    }

    /**
     * After this, suggestions still on screen no longer resolve: onSuggestionSelected finds
     * nothing and does nothing.
     */
    @Override
    protected void loadResults() {
        mediaById.clear();
        albumById.clear();
        artistById.clear();
        playlistById.clear();
    }

    final void attachResultsView() {
        onStopView((BaseSearchView) getView());
    }

    private static Boolean matchesTitle(String term, ArtistInfo artist) {
        return artist.getTitle().toLowerCase().contains(term);
    }

    /**
     * Type 1 with a track-count subtitle, so 12 tracks read "12 songs".
     */
    private static Observable<Suggestion> toResult(ArtistInfo artist) {
        return Observable.just(new Suggestion(artist.getId(), artist.getTitle(),
                artist.getTrackCount() + " songs", 1));
    }

    private void cacheArtist(ArtistInfo artist) {
        artistById.put(artist.getId(), artist);
    }

    private void showArtist(ArtistInfo artist) {
        SearchView mediaSearchView = (SearchView) getView();
        if (mediaSearchView != null) {
            mediaSearchView.showArtist(artist);
        }
    }

    static Boolean matchesTitle(String term, MediaInfo song) {
        return song.getTitle().toLowerCase().contains(term);
    }

    static Observable<Suggestion> toResult(MediaInfo song) {
        // The int id becomes a string exactly as in cacheMedia, so the suggestion id finds the
        // cached song; the subtitle is the song's artist.
        return Observable.just(new Suggestion(Integer.toString(song.getId()), song.getTitle(),
                song.getAudioMedia().getArtist(), 4));
    }

    final void cacheMedia(MediaInfo media) {
        mediaById.put(Integer.toString(media.getId()), media);
    }

    private static Boolean matchesTitle(String term, AlbumInfo album) {
        return album.getTitle().toLowerCase().contains(term);
    }

    private void cacheAlbum(AlbumInfo album) {
        albumById.put(album.getId(), album);
    }

    private void showAlbum(AlbumInfo album) {
        SearchView mediaSearchView = (SearchView) getView();
        if (mediaSearchView != null) {
            mediaSearchView.showAlbum(album);
        }
    }

    private static Observable<Suggestion> toResult(AlbumInfo albumInfo) {
        // Type 2, with the album's artist name as subtitle.
        return Observable.just(new Suggestion(albumInfo.getId(), albumInfo.getTitle(),
                albumInfo.getArtistName(), 2));
    }

    private void cachePlaylist(PlaylistInfo playlistInfo) {
        playlistById.put(playlistInfo.getId(), playlistInfo);
    }

    private void showPlaylist(PlaylistInfo playlistInfo) {
        SearchView mediaSearchView = (SearchView) getView();
        if (mediaSearchView != null) {
            mediaSearchView.showPlaylist(playlistInfo);
        }
    }

    private static Observable<Suggestion> toResult(PlaylistInfo playlistInfo) {
        // Type 3, with the playlist size as subtitle, for example "8 songs".
        return Observable.just(new Suggestion(playlistInfo.getId(), playlistInfo.getTitle(),
                playlistInfo.getSize() + " songs", 3));
    }

    private void showResult(Suggestion suggestion) {
        SearchView mediaSearchView = (SearchView) getView();
        if (mediaSearchView != null) {
            mediaSearchView.addResult(suggestion);
        }
    }

    private static Boolean matchesTitle(String term, PlaylistInfo playlistInfo) {
        return playlistInfo.getTitle().toLowerCase().contains(term);
    }

    private static Boolean matchesTitle(String term, Suggestion suggestion) {
        return suggestion.getTitle().toLowerCase().contains(term);
    }


    private void showError(Throwable e) {
        reportError((BaseSearchView) getView(), e);
    }

    @Override
    public void onSuggestionSelected(@NonNull Suggestion suggestion) {
        // Suggestion types: 1 artist, 2 album, 3 playlist, 4 song
        switch (suggestion.getIconResId()) {
            case 2:
                AlbumInfo album = albumById.get(suggestion.getId());
                if (album != null) {
                    showAlbum(album);
                }
                break;
            case 1:
                ArtistInfo artist = artistById.get(suggestion.getId());
                if (artist != null) {
                    showArtist(artist);
                }
                break;
            case 3:
                PlaylistInfo playlist = playlistById.get(suggestion.getId());
                if (playlist != null) {
                    showPlaylist(playlist);
                }
                break;
            case 4:
                MediaInfo song = mediaById.get(suggestion.getId());
                if (song != null) {
                    try {
                        streamManager.playStream(getDeviceId(), song);
                    } catch (DeviceDisconnectedException e) {
                        Logger.error(e, "Couldn't stream %s because device is disconnected", song.getTitle());
                        onDeviceUnavailable();
                    }
                }
                break;
        }


    }
}
