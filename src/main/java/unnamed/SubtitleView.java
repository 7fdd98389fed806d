/*
 * Callbacks for a screen that lists loaded subtitles, shows an empty state and clears its list.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

public interface SubtitleView {
    void onSubtitlesLoaded(List<SubtitleInfo> subtitles);

    void updateEmptyState();

    void clearSubtitles();
}
