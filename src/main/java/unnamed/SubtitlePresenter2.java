/*
 * Searches and downloads subtitles for a SubtitleSearchView. start stores the query, the media and
 * the quick-suggest value and then attaches the view. onAttach goes through restoreView, which
 * runs the search again with the stored query. Searches and downloads run on the io scheduler and
 * report back on the Android main thread. Each report reaches the view only if getView returns one
 * at that moment, and releaseView clears mediaInfo and the view's list on detach.
 */
package unnamed;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubtitlePresenter2 extends BasePresenter {
    private final SubtitleService subtitleService;
    private String searchQuery;
    /**
     * Set by start and cleared by releaseView; downloadSubtitle uses its own mediaInfo argument,
     * not this field.
     */
    private MediaInfo mediaInfo;
    private QuickSuggest quickSuggest;

    @Inject
    public SubtitlePresenter2(SubtitleService subtitleService) {
        this.subtitleService = subtitleService;
    }

    /**
     * Like the other show methods below, this does nothing when getView returns null, so a result
     * that arrives with no view is dropped.
     */
    private void showSearchResults(List<SearchSubtitles> result) {
        SubtitleSearchView view = (SubtitleSearchView) getView();
        if (view != null) {
            view.showSubtitles(result);
        }
    }

    private void showDownloading(SearchSubtitles subtitle) {
        SubtitleSearchView view = (SubtitleSearchView) getView();
        if (view != null) {
            view.onDownloadStarted(subtitle);
        }
    }

    private void showSubtitle(SubtitleInfo subtitleInfo) {
        SubtitleSearchView view = (SubtitleSearchView) getView();
        if (view != null) {
            view.onSubtitleReady(subtitleInfo);
        }
    }

    private void showError(Throwable error) {
        SubtitleSearchView view = (SubtitleSearchView) getView();
        if (view != null) {
            view.onDownloadFailed(error);
        }
    }

    private void clearSubtitles() {
        SubtitleSearchView view = (SubtitleSearchView) getView();
        if (view != null) {
            view.clearSubtitles();
        }
    }

    private void showSearching() {
        SubtitleSearchView view = (SubtitleSearchView) getView();
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void onDetach(Object view) {
        releaseView((SubtitleSearchView) view);
    }

    @Override
    protected void onAttach(Object view) {
        restoreView((SubtitleSearchView) view);
    }

    protected void restoreView(SubtitleSearchView view) {
        // The base attach runs first, so the view is in place before showSearching looks it up
        // inside searchSuggestions.
        super.onAttach(view);

        searchSuggestions(searchQuery, quickSuggest);
    }

    public void start(SubtitleSearchView view, String searchQuery, MediaInfo mediaInfo, QuickSuggest quickSuggest, String id) {
        // The fields are set before attach, so the search run on attach uses this query and
        // suggestion rather than earlier ones.
        this.searchQuery = searchQuery;
        this.mediaInfo = mediaInfo;
        this.quickSuggest = quickSuggest;

        super.attach(view, id);
    }

    public void downloadSubtitle(SearchSubtitles subtitle, MediaInfo mediaInfo) {
        showDownloading(subtitle);
        // The observer is raw, so onNext casts each item to SubtitleInfo. Completion does nothing,
        // and a failure goes to the view's onDownloadFailed.
        subtitleService.downloadSubtitle(subtitle, mediaInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object object) {
                    onSubtitle((SubtitleInfo) object);
                }

                public void onSubtitle(SubtitleInfo subtitleInfo) {
                    showSubtitle(subtitleInfo);
                }

                @Override
                public void onError(Throwable e) {
                    showError(e);
                }

                @Override
                public void onCompleted() {

                }
            });
    }

    public void releaseView(SubtitleSearchView view) {
        // The list is cleared before the base detach, while getView can still return the view.
        mediaInfo = null;

        clearSubtitles();
        super.onDetach(view);
    }

    /**
     * A failed search is reported to the view through showError, as download failures are.
     */
    public void searchSuggestions(String query, QuickSuggest streamType) {
        showSearching();
        // Each call shows loading first and then replaces the view's list with the result.
        // Completion does nothing.
        subtitleService.searchSubtitles(query, streamType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<SearchSubtitles>>() {
                @Override
                public void onNext(List<SearchSubtitles> result) {
                    showSearchResults(result);
                }

                @Override
                public void onError(Throwable e) {
                    showError(e);
                }

                @Override
                public void onCompleted() {
                }
            });
    }
}
