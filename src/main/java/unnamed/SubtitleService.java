/*
 * Backend for subtitle search and download, both as rx Observables; SubtitlePresenter2 subscribes
 * on an io thread and observes on the main thread.
 */
package unnamed;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import rx.Observable;

public interface SubtitleService {
    Observable<SubtitleInfo> downloadSubtitle(SearchSubtitles subtitle, MediaInfo mediaInfo);

    Observable<List<SearchSubtitles>> searchSubtitles(String language, QuickSuggest quickSuggest);
}
