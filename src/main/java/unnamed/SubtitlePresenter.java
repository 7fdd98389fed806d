package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

public class SubtitlePresenter extends BasePresenter {

    private MediaInfo mediaInfo;
    private final SubtitleLoader subtitleLoader;

    @Inject
    public SubtitlePresenter(final SubtitleLoader subtitleLoader) {
        this.subtitleLoader = subtitleLoader;
    }

    private void showSubtitles(List<SubtitleInfo> subtitles) {
        SubtitleView view = (SubtitleView) getView();

        if (view != null) {
            view.showSubtitles(subtitles);
        }
    }

    private void hideSubtitles(final SubtitleView view) {
        if (view != null) {
            view.hide();
        }
    }

    private void loadSubtitles(MediaInfo mediaInfo) {
        // The first callback drops failures silently. The second shows the loaded list, and the
        // third reports a subtitle error.
        subtitleLoader.loadSubtitles(mediaInfo).b(cfh.aci()).a(ccd.abh()).a(
                new cbw<List<SubtitleInfo>>() {
            @Override
            public void h(final Throwable e) {
                // Failed subtitle retrieval is ignored
            }

            @Override
            public void M(List<SubtitleInfo> subtitleInfos) {
                showSubtitles(subtitleInfos);
            }

            @Override
            public void uB() {
                notifySubtitleError();
            }
        });
    }

    private void notifySubtitleError() {
        SubtitleView view = (SubtitleView) getView();

        if (view != null) {
            view.showSubtitleError();
        }
    }

    @Override
    public void onUnbind(final Object view) {
        unbindView((SubtitleView) view);
    }

    @Override
    protected void onBind(final Object view) {
        bindView((SubtitleView) view);
    }

    protected void bindView(SubtitleView view) {
        super.onBind(view);

        // mediaInfo is cleared on unbind, so a bind without a fresh attachWithMediaInfo loads with
        // null.
        loadSubtitles(mediaInfo);
    }

    public void attachWithMediaInfo(final SubtitleView view, final MediaInfo mediaInfo, final String fragmentTag) {
        // Stored before attach so it is already in place whenever bindView runs.
        this.mediaInfo = mediaInfo;

        super.attach(view, fragmentTag);
    }

    public void unbindView(final SubtitleView view) {
        mediaInfo = null;

        // Hides the view passed in, not the one returned by getView.
        hideSubtitles(view);

        super.onUnbind(view);
    }
}
