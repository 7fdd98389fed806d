/*
 * Lists the subtitle files stored under the app's files directory for one media title. Files are
 * grouped per language folder, and each group becomes a SubtitleInfo through SubtitleUtils.
 * Because of defer, the folders are read again on each subscription rather than when loadSubtitles
 * is called, and the single list emitted is never null.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

/**
 * Finds the subtitles downloaded earlier for a title: filesDir/title/language/{srt,vtt}/, one
 * SubtitleInfo per language folder.
 */
public class DefaultStorage implements Storage {
    private final AllConnectApplication application;

    public DefaultStorage(AllConnectApplication application) {
        this.application = application;
    }

    @Override
    public Observable<List<SubtitleInfo>> loadSubtitles(final MediaInfo mediaInfo) {
        return Observable.defer(new Func0<Observable<List<SubtitleInfo>>>() {
            @Override
            public Observable<List<SubtitleInfo>> call() {
                List<SubtitleInfo> subtitles = new ArrayList<>();
                // A null mediaInfo gives an empty list. So does a title folder that is missing or
                // is a plain file, because listFiles then returns null.
                File[] languages = mediaInfo == null ? null
                        : new File(application.getFilesDir(), mediaInfo.getTitle()).listFiles();
                if (languages != null) {
                    for (File language : languages) {
                        List<File> files = new ArrayList<>();
                        // In each group the srt files come before the vtt files. The order inside
                        // each folder is whatever listFiles returns.
                        for (String format : new String[]{"srt", "vtt"}) {
                            File[] found = new File(language, format).listFiles();
                            if (found != null) {
                                files.addAll(Arrays.asList(found));
                            }
                        }
                        // A language entry with no files is skipped without calling the builder,
                        // and so is a null result. For example, with Movie/en/srt/a.srt and an
                        // empty Movie/fr, the list holds one SubtitleInfo.
                        SubtitleInfo info = files.isEmpty() ? null : SubtitleUtils.buildSubtitleInfo(files);
                        if (info != null) {
                            subtitles.add(info);
                        }
                    }
                }
                return Observable.just(subtitles);
            }
        });
    }
}
