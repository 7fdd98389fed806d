/*
 * Reads the media library as RxJava Observables of MediaInfo: the items of a playlist, the items
 * of an album, or all songs.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import rx.Observable;

public interface LibraryService {

    Observable<MediaInfo> fetchPlaylistMedia(PlaylistInfo info);

    Observable<MediaInfo> fetchAlbumMedia(AlbumInfo info);

    Observable<MediaInfo> getSongs();
}
