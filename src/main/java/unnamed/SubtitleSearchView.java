/*
 * Callbacks a subtitle search screen implements; SubtitlePresenter2 drives them for results,
 * loading, download start, success, failure and clearing.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

public interface SubtitleSearchView {
    void showSubtitles(List<SearchSubtitles> foundSubtitles);

    void onSubtitleReady(SubtitleInfo subtitle);

    void onDownloadStarted(SearchSubtitles subtitle);

    void onDownloadFailed(Throwable error);

    void clearSubtitles();

    void showLoading();
}
