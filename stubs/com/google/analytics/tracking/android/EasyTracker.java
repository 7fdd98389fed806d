// Stand-in for Google Analytics v2's EasyTracker (not served): it counts the activities started and
// stopped and sends nothing over the network.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
    private static EasyTracker instance;
    private final List<String> started = new ArrayList<>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        started.add(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        started.remove(activity.getClass().getName());
    }

    public List<String> getStartedActivities() {
        return started;
    }
}
