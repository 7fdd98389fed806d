/*
 * Plays a local library video through the player screen and checks three things: the video view's
 * source, that the video starts once prepared, and that the screen finishes on completion. The
 * prepared and completion listeners are called by hand through the video view's shadow.
 */
package com.selrirex.allconnect.android.view.activities;

import android.widget.FrameLayout;
import android.widget.VideoView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.MediaSource;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video from the library plays on the phone with its controls and closes at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoPlayerActivityTest {

    @Test
    public void playsTheVideoAndFinishesAtItsEnd() {
        MediaInfo video = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL,
                "/sdcard/Movies/clip.mp4", "video/mp4").setTitle2("Clip").setDuration(3000).build();
        ActivityController<LocalVideoPlayerActivity> controller = Robolectric.buildActivity(LocalVideoPlayerActivity.class,
                LocalVideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), video)).setup();
        LocalVideoPlayerActivity activity = controller.get();
        FrameLayout root = (FrameLayout) activity.findViewById(R.id.root_view);
        // The video view is taken as the last child of the root frame, so the screen must keep
        // adding it there last.
        VideoView videoView = (VideoView) root.getChildAt(root.getChildCount() - 1);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals("/sdcard/Movies/clip.mp4", shadow.getVideoURIString());

        // Media is never really prepared here, so the prepared and completion callbacks are fired
        // directly with a null player, and the screen's listeners must not need that argument.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(activity.isFinishing());

        // Completion alone must finish the screen, with no user action.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }
}
