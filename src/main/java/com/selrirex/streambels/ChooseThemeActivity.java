/*
 * Shows a grid of themes, with ThemeAdapter supplying the items and ThemeClickListener handling
 * taps. onCreate registers a receiver that finishes the activity when the
 * "com.selrirex.streambels.exit" action is broadcast, and onDestroy unregisters it. The screen is
 * locked to portrait only when a string resource reads "phone-portrait".
 */
package com.selrirex.streambels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.GridView;

import unnamed.ThemeAdapter;
import unnamed.ThemeClickListener;

/**
 * Theme picker screen; it closes itself when the app-wide "com.selrirex.streambels.exit" broadcast
 * arrives.
 */
public class ChooseThemeActivity extends Activity {

    private ExitReceiver exitReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903064);
        exitReceiver = new ExitReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrirex.streambels.exit");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(exitReceiver, filter);
        // Must run after setContentView, because findViewById in setupGrid only finds views of the
        // layout that is already set.
        setupGrid();

        // Set orientation to portrait if phone in portrait
        if ("phone-portrait".equals((getResources().getString(2131099821)))) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    public void setupGrid() {
        GridView gridview = (GridView) findViewById(R.id.themegrid);
        gridview.setAdapter(new ThemeAdapter(this));
        gridview.setOnItemClickListener(new ThemeClickListener(this));
    }

    class ExitReceiver extends BroadcastReceiver {
        private ExitReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so in practice every broadcast delivered here
            // finishes the activity.
            if (intent.getAction().equals("com.selrirex.streambels.exit")) {
                finish();
            }
        }
    }
}
