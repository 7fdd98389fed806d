// Stand-in for the Vungle ads SDK (not served): it plays no ad and reaches no network; it follows
// the activity lifecycle it is given and counts the ads asked for.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private String appId;
    private boolean resumed;
    private int adRequests;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
    }

    public void playAd() {
        adRequests++;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isResumed() {
        return resumed;
    }

    public int getAdRequests() {
        return adRequests;
    }
}
