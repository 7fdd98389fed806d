/*
 * Drives MediaService from MusicPlayerActivity's buttons. Two songs are queued and the first is
 * loaded. Next, play and repeat clicks are then checked against the service's current song,
 * foreground notification layouts, playback state and repeat mode, and an exit intent makes the
 * service stop itself. The next and play clicks only start the service with an intent, so deliver
 * takes the first intent that has an action from the activity's started services and passes it to
 * onStartCommand by hand.
 */
package com.selrirex.streambels;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.music.MusicPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.PlaybackState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    /**
     * Builds a local audio item whose path under /music comes from the title.
     */
    private static MediaInfo song(String title) {
        return new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, "/music/" + title + ".mp3", "audio/mpeg")
                .setTitle2(title).setArtist("Anna Berg").build();
    }

    @Test
    public void musicPlayerControlsTheQueueAndTheNotification() {
        // Every source is reported as 180000 ms long, so the media player can prepare under the
        // test runner.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaService service = Robolectric.buildService(MediaService.class).create().startCommand(0, 1).get();
        service.addAllToQueue(MediaType2.AUDIO, Arrays.asList(song("First"), song("Second")));
        service.loadMediaFromQueue2(0, MediaType2.AUDIO, null);
        // The activity is built after the first song is loaded, so its title view already shows
        // First.
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        assertEquals("First", ((TextView) activity.findViewById(R.id.legacy_title)).getText().toString());

        activity.findViewById(R.id.legacy_next).performClick();
        deliver(activity, service);
        assertEquals("Second", service.getCurrentMediaInfo(MediaType2.AUDIO).getTitle());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification carries both a normal and an expanded custom layout.
        assertEquals(R.layout.notification_media, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_media_big, notification.bigContentView.getLayoutId());

        // With Second playing, this click is expected to pause it.
        activity.findViewById(R.id.legacy_play).performClick();
        deliver(activity, service);
        assertEquals(PlaybackState.PAUSED, service.getMediaStatus().getState());

        activity.findViewById(R.id.legacy_repeat).performClick();
        // The repeat click is not passed through deliver, and the service's mode is expected to be
        // REPEAT_ONE right after it.
        assertEquals(MediaService.RepeatMode.REPEAT_ONE, service.getRepeatMode());

        // An intent with the notification exit action makes the service stop itself.
        service.onStartCommand(new Intent("com.selrirex.streambels.notification.exit"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static void deliver(MusicPlayerActivity activity, MediaService service) {
        Intent command;
        // Intents with no action are skipped, and the first with an action is the click's command.
        while ((command = shadowOf(activity).getNextStartedService()).getAction() == null) {
            // the player's own start of the service
        }
        service.onStartCommand(command, 0, 2);
    }
}
