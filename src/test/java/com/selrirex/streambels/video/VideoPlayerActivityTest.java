/*
 * Tests the video screens. VideoPlayerActivity shows the title of the video loaded in
 * MediaService, and its play-here button starts VideoLocalPlayerActivity, which plays once its
 * surface exists and pauses when its icon is clicked. The same screen opens with an empty title
 * when the service's static instance is cleared. The local player, given its source through
 * setSource, keeps playing from about the same position after its surface is destroyed and created
 * again. The fake surface holder does not create a surface on its own, so each test calls the
 * registered callbacks by hand.
 */
package com.selrirex.streambels.video;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;
import com.selrirex.streambels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import unnamed.MediaSource;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void theServicesVideoPlaysOnThePhoneWithItsControls() {
        // Every source is reported as 65000 ms long. Worked: 65 seconds is 1 minute 5 seconds,
        // shown as 01:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaService service = Robolectric.buildService(MediaService.class).create().startCommand(0, 1).get();
        service.loadMedia2(new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL, "/videos/clip.mp4", "video/mp4")
                .setTitle2("Harbour Clip").build(), MediaType2.VIDEO, null);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertEquals("Harbour Clip", ((TextView) activity.findViewById(R.id.legacy_video_title)).getText().toString());

        // The click starts the local player. Its intent is taken from the shadow and used to build
        // that activity.
        activity.findViewById(R.id.legacy_play_here).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        VideoLocalPlayerActivity player = Robolectric.buildActivity(VideoLocalPlayerActivity.class, started).setup().get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.local_video_view);
        // surfaceCreated is called on every registered callback, and the video is expected to be
        // playing after it.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(VideoLocalPlayerActivity.getPlayer(player).isPlaying());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.duration_display)).getText().toString());

        // Clicking the icon pauses playback, and the controls layout is then expected to be
        // visible.
        player.findViewById(R.id.icon).performClick();

        assertFalse(VideoLocalPlayerActivity.getPlayer(player).isPlaying());
        assertEquals(View.VISIBLE, VideoLocalPlayerActivity.getControlsLayout(player).getVisibility());
    }

    /** Restored without the media service, the screen opens with no video. */
    @Test
    public void theScreenOpensWithoutTheMediaService() {
        // Setting the service's static instance field to null makes the screen open as if the
        // service were not running.
        ReflectionHelpers.setStaticField(MediaService.class, "instance", null);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        // The screen still builds without the service, and its title stays empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.legacy_video_title)).getText().toString());
    }

    /** The surface goes while another app is in front and comes back: the video plays on from where it was. */
    @Test
    public void theVideoPlaysOnWhenItsSurfaceComesBack() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // setSource gives the activity the video and a start position of 0 statically, with no
        // MediaService involved.
        VideoLocalPlayerActivity.setSource(new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL, "/videos/clip.mp4", "video/mp4")
                .setTitle2("Harbour Clip").build(), 0);
        VideoLocalPlayerActivity player = Robolectric.buildActivity(VideoLocalPlayerActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.local_video_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Advancing the main looper's clock by three seconds moves playback on, so the saved
        // position is taken partway into the clip.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int position = VideoLocalPlayerActivity.getPlayer(player).getCurrentPosition();
        // Each callback gets a destroy and then a create, as when the app goes to the background
        // and comes back.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        // Runs anything posted while the surface was recreated before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(player.isFinishing());
        assertTrue(VideoLocalPlayerActivity.getPlayer(player).isPlaying());
        // The position may differ from the saved one by up to 100 ms.
        assertEquals(position, VideoLocalPlayerActivity.getPlayer(player).getCurrentPosition(), 100);
    }
}
