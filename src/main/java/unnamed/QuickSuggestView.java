/*
 * Screen contract for subtitle search: loading and error states, the language and title results,
 * and clearing media.
 */
package unnamed;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;

import java.util.List;

public interface QuickSuggestView {
    void showSubtitleNotDiscovered();

    void showSuggestions(List<SubtitleEntry> subtitleEntries);

    void showQuickSuggestions(List<QuickSuggest> suggests);

    void clearMedia();

    void showLoading();

    void showLoadError();

    void showSearchLoading();
}
