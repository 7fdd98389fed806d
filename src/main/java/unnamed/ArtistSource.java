/*
 * Source of the artist list and of one artist's media, both as Rx observables.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import rx.Observable;

public interface ArtistSource {

    Observable<MediaInfo> fetchArtistMedia(ArtistInfo info);

    Observable<ArtistInfo> getArtists();
}
