/*
 * Loads subtitles for one MediaInfo and shows them on a bound SubtitleView. attachWithMediaInfo
 * stores the media before the base attach. bindView loads subtitles for that media off the main
 * thread, and unbindView clears both the media and the view's subtitles. Results and completion
 * are delivered on the Android main thread.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubtitlePresenter extends BasePresenter {

    private MediaInfo mediaInfo;
    private final Storage subtitleLoader;

    @Inject
    public SubtitlePresenter(final Storage subtitleLoader) {
        this.subtitleLoader = subtitleLoader;
    }

    private void showSubtitles(List<SubtitleInfo> subtitles) {
        SubtitleView view = (SubtitleView) getView();

        if (view != null) {
            view.onSubtitlesLoaded(subtitles);
        }
    }

    private void hideSubtitles(final SubtitleView view) {
        if (view != null) {
            view.clearSubtitles();
        }
    }

    /**
     * Loading runs on the io scheduler and the callbacks run on the main thread, so the view calls
     * happen on the UI thread. A null mediaInfo is passed to the loader as it is.
     */
    private void loadSubtitles(MediaInfo mediaInfo) {
        // The first callback drops failures silently. The second shows the loaded list, and the
        // third refreshes the empty state.
        subtitleLoader.loadSubtitles(mediaInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<List<SubtitleInfo>>() {
            @Override
            public void onError(final Throwable e) {
                // Failed subtitle retrieval is ignored
            }

            @Override
            public void onNext(List<SubtitleInfo> subtitleInfos) {
                showSubtitles(subtitleInfos);
            }

            @Override
            public void onCompleted() {
                notifySubtitleError();
            }
        });
    }

    private void notifySubtitleError() {
        SubtitleView view = (SubtitleView) getView();

        if (view != null) {
            view.updateEmptyState();
        }
    }

    @Override
    public void onDetach(final Object view) {
        unbindView((SubtitleView) view);
    }

    @Override
    protected void onAttach(final Object view) {
        bindView((SubtitleView) view);
    }

    protected void bindView(SubtitleView view) {
        super.onAttach(view);

        // Uses the media stored by attachWithMediaInfo. It is null if the presenter was bound
        // without that call or after unbindView.
        loadSubtitles(mediaInfo);
    }

    public void attachWithMediaInfo(final SubtitleView view, final MediaInfo mediaInfo, final String fragmentTag) {
        this.mediaInfo = mediaInfo;

        super.attach(view, fragmentTag);
    }

    public void unbindView(final SubtitleView view) {
        // Cleared before the subtitles are hidden and the base detach runs, so a later bind
        // without attachWithMediaInfo has no media.
        mediaInfo = null;

        hideSubtitles(view);

        super.onDetach(view);
    }
}
