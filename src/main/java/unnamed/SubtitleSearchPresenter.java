package unnamed;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

/**
 * Presents subtitle search results and downloads. Every show* helper does nothing when no view is
 * attached, so results that arrive after the view is dropped are discarded.
 */
public class SubtitleSearchPresenter extends BasePresenter {
    private final SubtitleService subtitleService;
    private String searchQuery;
    private MediaInfo mediaInfo;
    private QuickSuggest quickSuggest;

    @Inject
    public SubtitleSearchPresenter(SubtitleService subtitleService) {
        this.subtitleService = subtitleService;
    }

    private void showSearchResults(List<SearchSubtitles> result) {
        SubtitleView view = (SubtitleView) getView();
        if (view != null) {
            view.showSearchResults(result);
        }
    }

    private void showDownloading(SearchSubtitles subtitle) {
        SubtitleView view = (SubtitleView) getView();
        if (view != null) {
            view.showDownloading(subtitle);
        }
    }

    private void showSubtitle(SubtitleInfo subtitleInfo) {
        SubtitleView view = (SubtitleView) getView();
        if (view != null) {
            view.showSubtitle(subtitleInfo);
        }
    }

    private void showError(Throwable error) {
        SubtitleView view = (SubtitleView) getView();
        if (view != null) {
            view.showError(error);
        }
    }

    private void clearSubtitles() {
        SubtitleView view = (SubtitleView) getView();
        if (view != null) {
            view.clearSubtitles();
        }
    }

    private void showSearching() {
        SubtitleView view = (SubtitleView) getView();
        if (view != null) {
            view.showSearching();
        }
    }

    @Override
    public void dropView(Object view) {
        releaseView((SubtitleView) view);
    }

    @Override
    protected void takeView(Object view) {
        restoreView((SubtitleView) view);
    }

    /**
     * Each time a view is taken, the search runs again with the query and QuickSuggest stored by
     * start. releaseView keeps both, so a re-attached view sees the same search.
     */
    protected void restoreView(SubtitleView view) {
        super.takeView(view);

        searchSuggestions(searchQuery, quickSuggest);
    }

    public void start(SubtitleView view, String searchQuery, MediaInfo mediaInfo, QuickSuggest quickSuggest, String id) {
        this.searchQuery = searchQuery;
        this.mediaInfo = mediaInfo;
        this.quickSuggest = quickSuggest;

        super.attach(view, id);
    }

    /**
     * The mediaInfo passed in is used, not the field. That field is cleared by releaseView.
     */
    public void downloadSubtitle(SearchSubtitles subtitle, MediaInfo mediaInfo) {
        showDownloading(subtitle);
        subtitleService.download(subtitle, mediaInfo)
            .b(cfh.aci())
            .a(ccd.abh())
            .a(new cbw() {
                @Override
                public void M(Object object) {
                    onSubtitle((SubtitleInfo) object);
                }

                public void onSubtitle(SubtitleInfo subtitleInfo) {
                    showSubtitle(subtitleInfo);
                }

                @Override
                public void h(Throwable e) {
                    showError(e);
                }

                @Override
                public void uB() {

                }
            });
    }

    public void releaseView(SubtitleView view) {
        // Only mediaInfo is reset; searchQuery and quickSuggest survive for the next restoreView.
        mediaInfo = null;

        clearSubtitles();
        super.dropView(view);
    }

    /**
     * Errors are swallowed in h. A failed search never reaches the view, whereas downloads report
     * failures through showError.
     */
    public void searchSuggestions(String query, QuickSuggest streamType) {
        showSearching();
        subtitleService.search(query, streamType)
            .b(cfh.aci())
            .a(ccd.abh())
            .a(new cbw<List<SearchSubtitles>>() {
                @Override
                public void M(List<SearchSubtitles> result) {
                    showSearchResults(result);
                }

                @Override
                public void h(Throwable e) {
                }

                @Override
                public void uB() {
                }
            });
    }
}
