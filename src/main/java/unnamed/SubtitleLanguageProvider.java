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

public class SubtitleLanguageProvider implements SubtitleLanguageSource {
	private final AllConnectApplication application;

	private final String baseUrl;
	private final String userAgent;

	/**
	 * Holds the first fetchLanguages() result. Every later getLanguages() call returns this same
	 * object instead of building a new request.
	 */
	private cbv<List<SubtitleEntry>> cachedLanguages;

	public SubtitleLanguageProvider(AllConnectApplication application) {
		this.application = application;
		baseUrl = application.getResources().getString(
				R.string.open_subtitle_base_url);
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

	private cbv<List<SubtitleEntry>> fetchLanguages() {
		return cbv.a(new cco() {
			@Override
			public Object call() {
				return load();
			}

			public cbv<List<SubtitleEntry>> load() {
				try {
					URL url = new URL(baseUrl);
					XmlRpcClient client = new XmlRpcClient(url, userAgent);

					// Parsing runs inside the try. Only MalformedURLException, XmlRpcException and
					// IOException become error results; other exceptions leave load().
					Object result = client.call("GetSubLanguages", "");
					return cbv.aF(parseLanguages(result));
				} catch (MalformedURLException e) {
					cfr.q("Base url can not be parsed");
					return cbv.H(e);
				} catch (XmlRpcException e) {
					cfr.q("XMLRPC exception", e);
					return cbv.H(e);
				} catch (IOException e) {
					return cbv.H(e);
				}
			}
		});
	}

	@Override
	public cbv<List<QuickSuggest>> quickSuggest(final String language,
			final String title) {

		// Sends the stored login token with the title and language. Each entry of the reply's data
		// array is mapped through QuickSuggestMapper, keeping reply order.
		return cbv.a(new cco() {
			@Override
			public Object call() {
				return load();
			}

			@SuppressWarnings("unchecked")
			public cbv<List<QuickSuggest>> load() {

				// An empty data array yields an empty list, not an error.
				List<QuickSuggest> ret = new ArrayList<>();

				try {
					URL url = new URL(baseUrl);
					XmlRpcClient client = new XmlRpcClient(url, userAgent);

					HashMap<String, Object[]> result;
					result = (HashMap<String, Object[]>) client
							.call("QuickSuggest",
									SubtitleUtils.getLoginToken(application),
									title, language);

					cfr.n("title:%s, language:%s",
							title, language);

					cfr.n("quickSuggestSubtitles(), resp=%s",
							result.toString());

					final Object[] dataResult = result.get("data");
					for (Object aDataResult : dataResult) {
						HashMap<String, String> schedule = (HashMap<String, String>) aDataResult;
						QuickSuggest suggestion = new QuickSuggest.QuickSuggestMapper()
								.fromMap(schedule);
						ret.add(suggestion);
					}

				} catch (MalformedURLException e) {
					cfr.q("quickSuggestSubtitles(), Base url can not be parsed");
					return cbv.H(e);
				} catch (XmlRpcException e) {
					cfr.q("quickSuggestSubtitles(), XMLRPC exception", e);
					return cbv.H(e);
				}

				return cbv.aF(ret);
			}
		});
	}

	@Override
	public cbv<List<SubtitleEntry>> getLanguages() {
		if (cachedLanguages == null)
			cachedLanguages = fetchLanguages();
		return cachedLanguages;
	}
}
