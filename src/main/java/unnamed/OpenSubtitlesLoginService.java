/*
 * Logs in to an XML-RPC subtitle service and emits the session token it returns. The endpoint URL
 * and user agent are read once at construction. login returns a deferred Observable, so no network
 * call happens until subscription, and each subscription makes its own LogIn call. A malformed URL
 * or an XML-RPC failure is returned as an error result.
 */
package unnamed;

import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.streambels.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.inject.Inject;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import rx.Observable;
import rx.functions.Func0;

public class OpenSubtitlesLoginService implements LoginService {

	private final String baseUrl;
	private final String userAgent;

	@Inject
	public OpenSubtitlesLoginService(AllConnectApplication application) {

		baseUrl = SubtitleUtils.getBaseUrl(application);
		userAgent = application.getResources().getString(
				R.string.open_subtitle_user_agent);
	}

	@Override
	public Observable<String> login(final String userName, final String password) {
		Logger.info("login(userName=%s)", userName);

		return Observable.defer(new Func0() {

			@Override
			public Object call() {
				return load();
			}

			@SuppressWarnings("unchecked")
			public Observable<String> load() {
				String loginUsername = userName;
				String loginPassword = password;

				HashMap<String, String> result = null;
				try {
					// Refused only when both values are empty. An empty user name with a password,
					// or the reverse, is still sent to the server.
					if (TextUtils.isEmpty(loginUsername)
							&& TextUtils.isEmpty(loginPassword)) {
						return Observable.error(
								new Throwable("Invalid password/username"));
					} else {
						Logger.info("login(loginUsername=%s)",
								loginUsername);
					}

					URL url = new URL(baseUrl);

					XMLRPCClient client = new XMLRPCClient(url, userAgent);

					// The third argument is sent as an empty string and the user agent is repeated
					// as the fourth. The reply is cast to a map of strings.
					result = (HashMap<String, String>) client.call(
							"LogIn", loginUsername, loginPassword, "", userAgent);
					Logger.debug(result.toString());

				} catch (MalformedURLException e) {
					Logger.error("Base url can not be parsed");
					return Observable.error(e);
				} catch (XMLRPCException e) {
					Logger.error("XMLRPC exception");
					return Observable.error(e);
				}

				// A reply without a "token" entry makes this line throw a NullPointerException,
				// which defer passes to the subscriber as onError.
				return Observable.just(result.get("token").toString());
			}
		});
	}
}
