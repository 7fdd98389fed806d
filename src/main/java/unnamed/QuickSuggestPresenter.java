/*
 * Runs subtitle lookups for a QuickSuggestView. Attaching shows a loading state and fetches the
 * language list, and search asks for title suggestions in one language. Both requests subscribe on
 * the IO scheduler and deliver on the Android main thread. Each callback fetches the view again at
 * delivery time and does nothing when getView returns null, so a result that arrives with no view
 * is dropped. Detaching clears the view's media.
 */
package unnamed;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the subtitle languages when a view is attached and finds movies by part of their title.
 */
public class QuickSuggestPresenter extends BasePresenter {
    private final SubtitleLanguageSource languageSource;

    @Inject
    public QuickSuggestPresenter(SubtitleLanguageSource languageSource) {
        this.languageSource = languageSource;
    }

    public void attachMedia(QuickSuggestView view, MediaInfo mediaInfo, String tag) {
        super.attach(view, tag);
    }

    /**
     * Called with the attached view. The language list is fetched anew on every attach; a failure
     * shows the load error, and completion needs no action.
     */
    @Override
    protected void onAttach(Object view) {
        ((QuickSuggestView) view).showLoading();
        languageSource.getLanguages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<SubtitleEntry>>() {
                @Override
                public void onNext(List<SubtitleEntry> entries) {
                    QuickSuggestView view = (QuickSuggestView) getView();
                    if (view != null) {
                        view.showSuggestions(entries);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    QuickSuggestView view = (QuickSuggestView) getView();
                    if (view != null) {
                        view.showLoadError();
                    }
                }

                @Override
                public void onCompleted() {
                }
            });
    }

    /**
     * The search loading state is shown only when a view is attached, yet the request is sent
     * either way. Any error is shown as subtitle not discovered.
     */
    public void search(String language, String title) {
        QuickSuggestView view = (QuickSuggestView) getView();
        if (view != null) {
            view.showSearchLoading();
        }
        languageSource.quickSuggest(language, title)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<QuickSuggest>>() {
                @Override
                public void onNext(List<QuickSuggest> suggests) {
                    QuickSuggestView view = (QuickSuggestView) getView();
                    if (view != null) {
                        view.showQuickSuggestions(suggests);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    QuickSuggestView view = (QuickSuggestView) getView();
                    if (view != null) {
                        view.showSubtitleNotDiscovered();
                    }
                }

                @Override
                public void onCompleted() {
                }
            });
    }

    /**
     * Called with the view being detached, which is told to clear its media.
     */
    @Override
    protected void onDetach(Object view) {
        ((QuickSuggestView) view).clearMedia();
    }
}
