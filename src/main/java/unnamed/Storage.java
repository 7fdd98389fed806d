/*
 * Loads the subtitles of a media item as an RxJava Observable of a list.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import rx.Observable;

public interface Storage {
    Observable<List<SubtitleInfo>> loadSubtitles(MediaInfo mediaInfo);
}
