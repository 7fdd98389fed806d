package unnamed;

import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.streambels.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.inject.Inject;

public class OpenSubtitlesLoginService implements LoginService {

	private final String baseUrl;
	private final String userAgent;

	@Inject
	public OpenSubtitlesLoginService(AllConnectApplication application) {

		// Endpoint and user agent come from string resources, read once when the service is built.
		baseUrl = application.getResources().getString(
				R.string.open_subtitle_base_url);
		userAgent = application.getResources().getString(
				R.string.open_subtitle_user_agent);
	}

	@Override
	public cbv<String> login(final String userName, final String password) {
		cfr.p("login(userName=%s)", userName);

		return cbv.a(new cco() {

			@Override
			public Object call() {
				return load();
			}

			@SuppressWarnings("unchecked")
			public cbv<String> load() {
				String loginUsername = userName;
				String loginPassword = password;

				HashMap<String, String> result = null;
				try {
					// Rejected only when both username and password are empty. Either one alone is
					// sent as given.
					if (TextUtils.isEmpty(loginUsername)
							&& TextUtils.isEmpty(loginPassword)) {
						return cbv.H(
								new Throwable("Invalid password/username"));
					} else {
						cfr.p("login(loginUsername=%s)",
								loginUsername);
					}

					URL url = new URL(baseUrl);

					XmlRpcClient client = new XmlRpcClient(url, userAgent);

					// LogIn takes username, password, an empty string and the user agent. The
					// returned value is the "token" entry of the reply.
					result = (HashMap<String, String>) client.call(
							"LogIn", loginUsername, loginPassword, "", userAgent);
					cfr.n(result.toString());

				} catch (MalformedURLException e) {
					cfr.q("Base url can not be parsed");
					return cbv.H(e);
				} catch (XmlRpcException e) {
					cfr.q("XMLRPC exception");
					return cbv.H(e);
				}

				return cbv.aF(result.get("token").toString());
			}
		});
	}
}
