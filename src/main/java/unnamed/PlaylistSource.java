/*
 * Supplies the available playlists as an Observable, and for a given playlist the media items it
 * holds.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import rx.Observable;

public interface PlaylistSource {

    Observable<MediaInfo> fetchPlaylistMedia(PlaylistInfo info);

    Observable<PlaylistInfo> getPlaylists();
}
