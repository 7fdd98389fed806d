/*
 * On success, builds a logins map with the single key "api.twitter.com", gives it to the
 * activity's credentials provider, saves the Twitter user name and refreshes the login state.
 * Because setLogins runs first, refreshLoginState runs with the new logins in place. A failure is
 * only logged, and the login state is left as it was.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the Twitter token into the Cognito logins.
 */
public final class TwitterLoginCallback extends Callback<TwitterSession> {
    private final AWSLoginActivity activity;

    public TwitterLoginCallback(AWSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Result<TwitterSession> result) {
        TwitterSession session = result.data;
        Map<String, String> logins = new HashMap<>();
        // Token, then secret, joined by a semicolon: token "a" and secret "b" give "a;b".
        logins.put("api.twitter.com", session.getAuthToken().token + ";" + session.getAuthToken().secret);
        activity.credentialsProvider.setLogins(logins);
        AWSLoginActivity.saveUserNameFrom(activity, session.getUserName());
        activity.refreshLoginState();
    }

    @Override
    public void failure(TwitterException exception) {
        Logger.logError("Twitter login failed", exception);
    }
}
