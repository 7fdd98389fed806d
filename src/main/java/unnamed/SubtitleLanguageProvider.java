/*
 * Fetches the subtitle service's language list and title suggestions over XML-RPC, each wrapped in
 * a deferred Observable. getLanguages builds the language Observable once and returns that
 * instance afterwards. Because it is deferred and not cached, each subscriber still triggers its
 * own GetSubLanguages call. quickSuggest makes one QuickSuggest call per subscription with the
 * stored login token and maps each data entry through QuickSuggestMapper.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.streambels.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import rx.Observable;
import rx.functions.Func0;

public class SubtitleLanguageProvider implements SubtitleLanguageSource {
	private final AllConnectApplication application;

	private final String baseUrl;
	private final String userAgent;

	/**
	 * Set on the first getLanguages call without locking.
	 */
	private Observable<List<SubtitleEntry>> cachedLanguages;

	public SubtitleLanguageProvider(AllConnectApplication application) {
		this.application = application;
		baseUrl = SubtitleUtils.getBaseUrl(application);
		userAgent = application.getResources().getString(
				R.string.open_subtitle_user_agent);
	}

	@SuppressWarnings("unchecked")
	private List<SubtitleEntry> parseLanguages(Object result) {
		HashMap<String, Object[]> languages = (HashMap<String, Object[]>) result;
		final Object[] dataResult = languages.get("data");

		final List<SubtitleEntry> subtitleEntries = new ArrayList<>();
		for (Object aDataResult : dataResult) {
			HashMap<String, String> subtitleItem = (HashMap<String, String>) aDataResult;
			String id = subtitleItem.get("SubLanguageID");
			String name = subtitleItem.get("LanguageName");
			String lang = subtitleItem.get("ISO639");
			subtitleEntries.add(new SubtitleEntry(id, name, lang));
		}
		return subtitleEntries;
	}

	private Observable<List<SubtitleEntry>> fetchLanguages() {
		return Observable.defer(new Func0() {
			@Override
			public Object call() {
				return load();
			}

			public Observable<List<SubtitleEntry>> load() {
				try {
					URL url = new URL(baseUrl);
					XMLRPCClient client = new XMLRPCClient(url, userAgent);

					// Parsing runs inside the try. Only MalformedURLException, XMLRPCException and
					// IOException become error results; other exceptions leave load().
					Object result = client.call("GetSubLanguages", "");
					return Observable.just(parseLanguages(result));
				} catch (MalformedURLException e) {
					Logger.error("Base url can not be parsed");
					return Observable.error(e);
				} catch (XMLRPCException e) {
					Logger.error("XMLRPC exception", e);
					return Observable.error(e);
				} catch (IOException e) {
					return Observable.error(e);
				}
			}
		});
	}

	@Override
	public Observable<List<QuickSuggest>> quickSuggest(final String language,
			final String title) {

		return Observable.defer(new Func0() {
			@Override
			public Object call() {
				return load();
			}

			@SuppressWarnings("unchecked")
			public Observable<List<QuickSuggest>> load() {

				List<QuickSuggest> ret = new ArrayList<>();

				try {
					URL url = new URL(baseUrl);
					XMLRPCClient client = new XMLRPCClient(url, userAgent);

					HashMap<String, Object[]> result;
					result = (HashMap<String, Object[]>) client
							.call("QuickSuggest",
									SubtitleUtils.getLoginToken(application),
									title, language);

					Logger.debug("title:%s, language:%s",
							title, language);

					Logger.debug("quickSuggestSubtitles(), resp=%s",
							result.toString());

					final Object[] dataResult = result.get("data");
					// The suggestions keep the order the service sent; nothing is sorted.
					for (Object aDataResult : dataResult) {
						HashMap<String, String> schedule = (HashMap<String, String>) aDataResult;
						QuickSuggest suggestion = new QuickSuggest.QuickSuggestMapper()
								.fromMap(schedule);
						ret.add(suggestion);
					}

				} catch (MalformedURLException e) {
					Logger.error("quickSuggestSubtitles(), Base url can not be parsed");
					return Observable.error(e);
				} catch (XMLRPCException e) {
					Logger.error("quickSuggestSubtitles(), XMLRPC exception", e);
					return Observable.error(e);
				}

				return Observable.just(ret);
			}
		});
	}

	@Override
	public Observable<List<SubtitleEntry>> getLanguages() {
		if (cachedLanguages == null)
			cachedLanguages = fetchLanguages();
		return cachedLanguages;
	}
}
