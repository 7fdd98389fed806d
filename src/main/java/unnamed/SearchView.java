/*
 * Callbacks a search presenter uses to add suggestions, to open an artist, album, playlist or
 * media item, and to start playing a stream token.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

public interface SearchView extends BaseSearchView {

    void addResult(SearchPresenter2.Suggestion suggestion);

    void showArtist(ArtistInfo artistInfo);

    void showAlbum(AlbumInfo albumInfo);

    void showPlaylist(PlaylistInfo playlistInfo);

    void showMedia(MediaInfo mediaInfo);

    void playStream(StreamToken token);
}
