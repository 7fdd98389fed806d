/*
 * Base for the app's activities. It takes the VunglePub singleton at construction, forwards
 * onPause and onResume to it, and locks the screen to portrait unless allow_landscape is true.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selrirex.streambels.R;
import com.vungle.publisher.VunglePub;

public abstract class BaseActivity extends AppCompatActivity {
    final VunglePub vungle;

    public BaseActivity() {
        vungle = VunglePub.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses such as BrowserActivity call super.onCreate first, so the orientation is
        // fixed before their layout is inflated.
        if (getResources().getBoolean(R.bool.allow_landscape) == false)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();

        vungle.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        vungle.onResume();
    }
}
