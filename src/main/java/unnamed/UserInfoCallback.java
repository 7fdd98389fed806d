/*
 * Fetches the user's profile once an access token is ready. execute reads the provider's discovery
 * data back from the activity's intent. It then starts a thread that calls the userinfo endpoint
 * with the token as a Bearer header. The parsed JSON body goes to AWSLoginActivity.postUserInfo.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceDiscovery;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the signed-in user's profile from the provider's userinfo endpoint, off the main thread.
 */
public final class UserInfoCallback implements AuthState.AuthStateAction {
    private final AWSLoginActivity activity;

    public UserInfoCallback(AWSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute(final String accessToken, String idToken, AuthorizationException ex) {
        final AuthorizationServiceDiscovery discovery = AWSLoginActivity.parseDiscoveryIntent(activity.getIntent());
        // A token failure or an intent without discovery data ends here: only the error is logged,
        // and no user info is posted.
        if (ex != null || discovery == null) {
            Logger.logError("Cannot fetch user info", ex);
            return;
        }
        // The request runs on its own thread, and postUserInfo is also called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = AuthFlowHelper.CONNECTIONS.openConnection(discovery.getUserinfoEndpoint());
                    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                    // try-with-resources closes the body even when JSON parsing throws. Any
                    // failure, including an HTTP error status raised by getInputStream, is logged
                    // and dropped.
                    try (InputStream in = conn.getInputStream()) {
                        AWSLoginActivity.postUserInfo(activity, new JSONObject(AWSLoginActivity.readStream(in)));
                    }
                } catch (Exception e) {
                    Logger.logError("Failed to fetch user info", e);
                }
            }
        }).start();
    }
}
