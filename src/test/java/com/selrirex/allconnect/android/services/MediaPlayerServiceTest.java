/*
 * Robolectric tests that play local songs through the app's StreamService and drive the
 * MediaPlayerService that this starts. Each test builds the service by hand from the recorded
 * start intent and waits in real time for its notification. It then broadcasts the notification's
 * action with the token's id and checks the resulting playback state or position.
 */
package com.selrirex.allconnect.android.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.host.PhoneMediaSessions;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import unnamed.LocalPlaybackControllerTest;
import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.PlaybackState;
import unnamed.PlaybackStatus;
import unnamed.StreamService;
import unnamed.VolumeController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three PhoneMediaSessions shadows replace Robolectric's own, so the session and controllers
 * the service uses are linked to each other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllConnectApplication.class, shadows = {PhoneMediaSessions.Session.class,
        PhoneMediaSessions.Controller.class, PhoneMediaSessions.Transport.class})
public class MediaPlayerServiceTest {

    @Test
    public void showsTheStreamsNotificationWhosePauseButtonPauses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = LocalPlaybackControllerTest.phoneSong(app);
        MediaInfo song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, file.getPath(), "audio/mpeg")
                .setTitle2("Song").build();
        StreamService streamService = AllConnectApplication.getComponent().getService();
        StreamToken token = streamService.playStream("LOCAL_DEVICE_ID", song);
        // Runs 1.5 s of main-looper time so the queued playback work runs and the service start it
        // requests is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), load.getComponent().getClassName());
        // Robolectric records started services without running them, so this creates the service
        // from that intent and delivers onStartCommand with startId 1.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, load).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Polls for up to 250 rounds of 20 ms, about 5 s of real time, idling the main looper each
        // round until a notification appears.
        for (int i = 0; i < 250 && notification == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(service).getLastForegroundNotification();
            // A notification posted through NotificationManager without startForeground is
            // accepted as well, taking the first one posted.
            if (notification == null && !shadowOf(notifications).getAllNotifications().isEmpty()) {
                notification = shadowOf(notifications).getAllNotifications().get(0);
            }
        }
        assertNotNull(notification);
        assertEquals("Song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The notification id sent is the token's hashCode, and setPackage limits the broadcast to
        // this app's receivers.
        app.sendBroadcast(new Intent("com.selrirex.streambels.pause")
                .putExtra("EXTRA_NOTIFICATION_ID", token.hashCode()).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The sticky PlaybackStatus holds the latest state for the token's playback.
        assertEquals(PlaybackState.PAUSED, streamService.getPlaybackServices(token).getStickyEvent(PlaybackStatus.class).getState());
    }

    /** Each load starts the notification again; one Next press from it still moves one item. */
    @Test
    public void oneNextPressAfterTwoLoadsMovesOneItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = LocalPlaybackControllerTest.phoneSong(app);
        StreamService streamService = AllConnectApplication.getComponent().getService();
        StreamToken token = null;
        // Queues three items, and token keeps the one returned for the last.
        for (String title : new String[]{"One", "Two", "Three"}) {
            token = streamService.queueMedia("LOCAL_DEVICE_ID", new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL,
                    file.getPath(), "audio/mpeg").setTitle2(title).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        Notification first = null;
        // Waits only for the first foreground notification, without idling the main looper.
        for (int i = 0; i < 250 && first == null; i++) {
            Thread.sleep(20);
            first = shadowOf(service).getLastForegroundNotification();
        }
        // The seek requests another service start, which is delivered by hand with startId 2, so
        // the notification is built a second time.
        streamService.seekTo(token, 0, 0);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Waits, for up to about 5 s, until a different Notification object is the foreground one.
        for (int i = 0; i < 250 && shadowOf(service).getLastForegroundNotification() == first; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        app.sendBroadcast(new Intent("com.selrirex.streambels.next")
                .putExtra("EXTRA_NOTIFICATION_ID", token.hashCode()).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One press must move exactly one item, so the expected position is 1; a press acted on
        // once for each load would move further.
        assertEquals(1, streamService.getPlaybackServices(token).getStickyEvent(VolumeController.class).getCurrentPosition());
    }
}
