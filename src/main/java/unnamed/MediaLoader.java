/*
 * Declares the asynchronous queries for one media type's content: albums, timelines, an album's or
 * timeline's media and an artist's albums, each delivered as an RxJava Observable.
 */
package unnamed;

import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import rx.Observable;

public interface MediaLoader {

    Observable<MediaInfo> fetchTimelineContent(TimelineInfo info);

    Observable<MediaInfo> fetchAlbumContent(AlbumInfo info);

    Observable<AlbumInfo> fetchArtistAlbums(ArtistInfo info);

    MediaType2 getType();

    Observable<AlbumInfo> getAlbums();

    /**
     * Each item pairs a timeline with a list of its media.
     */
    Observable<Pair<TimelineInfo, List<MediaInfo>>> getTimelines();
}
