/*
 * Queries the search suggestion provider by content URI with the term dawn. Before that,
 * StreambelsApplication is given view index 1 and in-memory ContentStores for tracks, albums,
 * artists and playlists. The first test expects no rows while the stores are empty, and a track
 * row once a matching track is added to the registered store. The second test sets the track store
 * to null and still expects the album to be suggested.
 */
package com.selrirex.streambels.utils;

import android.database.Cursor;
import android.net.Uri;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaContainer;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.StreambelsApplication;
import com.selrirex.streambels.utils.containers.PlaylistContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ContentStore;
import unnamed.MediaSource;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

    /**
     * ContentStore leaves titleOf to subclasses. This one reads the title of media items and
     * containers, and gives null for any other type.
     */
    private static <T> ContentStore<T> store() {
        return new ContentStore<T>() {
            @Override
            protected String titleOf(T item) {
                return item instanceof MediaInfo ? ((MediaInfo) item).getTitle()
                        : item instanceof MediaContainer ? ((MediaContainer) item).getTitle() : null;
            }
        };
    }

    @Test
    public void suggestsFromTheStoresAndNothingWhileTheyAreEmpty() {
        // The stores and view index are static on StreambelsApplication, so each test sets its own
        // before querying.
        StreambelsApplication.setViewIndex(1);
        ContentStore<MediaInfo> tracks = store();
        StreambelsApplication.setLocalSearchStore(tracks);
        StreambelsApplication.setLocalAlbumStore(SearchContentProviderTest.<AlbumInfo>store());
        StreambelsApplication.setLocalArtistStore(SearchContentProviderTest.<ArtistInfo>store());
        StreambelsApplication.setLocalPlaylistStore(SearchContentProviderTest.<PlaylistContainer>store());
        // The last path segment, dawn, is the search term; it is expected to match Dawn Song and
        // Dawn Album regardless of case.
        Uri uri = Uri.parse("content://com.selrirex.streambels.search/search_suggest_query/dawn");

        Cursor empty = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertEquals(0, empty.getCount());

        // The track goes into the store object already registered, so the next query sees it
        // without registering again.
        tracks.add(new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, "/music/dawn.mp3", "audio/mpeg")
                .setTitle2("Dawn Song").setArtist("Anna Berg").build());
        Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        found.moveToFirst();
        // Column 1 holds the title and column 4 the kind of result.
        assertEquals("Dawn Song", found.getString(1));
        assertEquals("MUSIC_TRACK", found.getString(4));
    }

    @Test
    public void albumsAreSuggestedWithoutATrackStore() {
        StreambelsApplication.setViewIndex(1);
        // With no track store, album suggestions must still come back.
        StreambelsApplication.setLocalSearchStore(null);
        ContentStore<AlbumInfo> albums = store();
        // The builder's result is cast to AlbumInfo to fit the typed store.
        albums.add((AlbumInfo) new AlbumInfo.AlbumInfoBuilder("1", "Dawn Album", MediaSource.LOCAL, 1).build());
        StreambelsApplication.setLocalAlbumStore(albums);
        Uri uri = Uri.parse("content://com.selrirex.streambels.search/search_suggest_query/dawn");

        Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        found.moveToFirst();
        assertEquals("Dawn Album", found.getString(1));
        assertEquals("MUSIC_ALBUM", found.getString(4));
    }
}
