/*
 * Supplies subtitle languages and, for a language and title, QuickSuggest matches, each as an rx
 * Observable list.
 */
package unnamed;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;

import java.util.List;

import rx.Observable;

public interface SubtitleLanguageSource {
    Observable<List<SubtitleEntry>> getLanguages();

    Observable<List<QuickSuggest>> quickSuggest(String language, String title);
}
