/*
 * Builds a Facebook Session.StatusCallback that forwards each session, state and exception to
 * AWSLoginActivity for the given activity.
 */
package unnamed;

import com.facebook.Session;
import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;

public final class SessionCallbackFactory {
    private SessionCallbackFactory() {}

    public static Session.StatusCallback create(final AWSLoginActivity activity) {
        return (session, state, exception) -> AWSLoginActivity.forwardFacebookSession(activity, session, state, exception);
    }
}
