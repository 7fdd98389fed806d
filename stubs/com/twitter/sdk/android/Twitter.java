// Stand-in for the Twitter SDK entry point (twitter-core is not served): holds the active session.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

public class Twitter {
    private static final SessionManager SESSIONS = new SessionManager();

    public static SessionManager getSessionManager() {
        return SESSIONS;
    }

    public static void logOut() {
        SESSIONS.clearActiveSession();
    }
}
