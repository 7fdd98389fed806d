// Stand-in for the Twitter SDK session store (twitter-core is not served).
package com.twitter.sdk.android.core;

public class SessionManager {
    private TwitterSession active;

    public TwitterSession getActiveSession() {
        return active;
    }

    public void setActiveSession(TwitterSession session) {
        active = session;
    }

    public void clearActiveSession() {
        active = null;
    }
}
