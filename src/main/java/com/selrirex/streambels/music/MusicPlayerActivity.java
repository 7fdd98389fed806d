/*
 * Hosts the music player screen: on creation it picks a one-pane or two-pane fragment layout from
 * a resource string, and it sends the hardware volume keys to the application-wide playback state.
 * On phone-portrait layouts only the player fragment is placed at first, and showDetailFragment
 * later swaps the detail fragment into that same container. Other layouts show the player and
 * detail fragments side by side from the start. Analytics tracking starts in onCreate and stops in
 * onDestroy, and app-activation events are logged on every resume.
 */
package com.selrirex.streambels.music;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.selrirex.streambels.R;
import com.selrirex.streambels.StreambelsApplication;

import unnamed.MusicPlayerFragment;
import unnamed.PlaybackTarget;
import unnamed.SlaveMusicFragment;

public class MusicPlayerActivity extends FragmentActivity  {
    static String TAG = MusicPlayerActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setBackgroundDrawableResource(StreambelsApplication.getThemeIcon());

        // The layout variant comes from a string resource; any value other than "phone-portrait",
        // including a misspelled one, takes the two-pane branch.
        String type = this.getResources().getString(R.string.LayoutType);

        Log.d(TAG, "Layout Type is " + type);

        // if phone-portrait don't insert the detail fragment
        if ("phone-portrait".equals(type)) {
            // Only the single-pane variant locks the orientation; two-pane layouts keep rotating
            // freely.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.master_fragment, new MusicPlayerFragment()).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.master_pane_fragment, new MusicPlayerFragment()).commit();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_fragment, new SlaveMusicFragment()).commit();
        }

        EasyTracker.getInstance(this).activityStart(this);
    }


    /**
     * Targets master_fragment, the container filled only in the phone-portrait branch, and adds a
     * back-stack entry so that pressing Back brings the player fragment back.
     */
    public void showDetailFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_fragment, new SlaveMusicFragment()).addToBackStack(null).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.FacebookApplicationId));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys pick one target in priority order: a current source gets its stored volume
        // changed by 2 (for example 10 becomes 8); failing that, a known AllPlay device with
        // ALLPLAY as the playback target gets the AllPlay call; otherwise the local volume call
        // runs.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (StreambelsApplication.getCurrentSource() != null)   {
                StreambelsApplication.setCurrentVolume(StreambelsApplication.getCurrentVolume() - 2);
            }   else if (StreambelsApplication.getAllPlayDevice() != null && StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY)    {
                StreambelsApplication.allPlayVolumeDown();
            } else {
                StreambelsApplication.volumeDown();
            }

            // Returning true consumes the key, so the system's own volume change does not also
            // happen.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (StreambelsApplication.getCurrentSource() != null)   {
                StreambelsApplication.setCurrentVolume(StreambelsApplication.getCurrentVolume() + 2);
            }   else if (StreambelsApplication.getAllPlayDevice() != null && StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY)    {
                StreambelsApplication.allPlayVolumeUp();
            } else {
                StreambelsApplication.volumeUp();
            }

            return true;
        }

        // Keys other than the two volume keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
