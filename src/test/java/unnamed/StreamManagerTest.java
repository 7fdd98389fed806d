/*
 * Runs StreamManager against two DlnaRenderer objects, Kitchen and Hall, which the app's own
 * discovery finds through an ssdp_target preference listing their loopback ports. Each test waits
 * for a renderer to be found and connected, starts a stream of a small local MP3, then posts
 * playback events to the stream's EventBus. It polls both the renderer's reported state and the
 * sticky PlaybackStatus. await alternates idling Robolectric's main looper with real sleeps,
 * because the work runs both on the paused looper and on network threads. TitledSession captures
 * the title given to the media session.
 */
package unnamed;

import android.app.Application;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.inject.Provider;

import de.greenrobot.event.EventBus;
import standins.DlnaRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Streams through StreamManager to DLNA renderer stand-ins found by the app's own discovery.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamManagerTest {

    /**
     * Keeps the title that the media session shows, as the phone's notification reads it.
     */
    @Implements(MediaSession.class)
    public static class TitledSession extends ShadowMediaSession {
        /**
         * Static because Robolectric creates the shadow instance, not the test; volatile because
         * setMetadata may run on another thread than the test's reads.
         */
        static volatile String title;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        }
    }

    private final DlnaRenderer kitchen = new DlnaRenderer("Kitchen", 60);
    private final DlnaRenderer hall = new DlnaRenderer("Hall", 60);
    private DeviceListenerRegistry registry;
    private StreamManager streamManager;
    private MediaInfo song;

    /**
     * Makes up to 300 rounds of 50 ms of looper time plus a 20 ms real sleep, so about 6 s of wall
     * clock at least before failing; the error message carries both renderers' state and position
     * to show where playback stopped.
     */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + " k=" + kitchen.state + "@" + kitchen.position() + " h=" + hall.state + "@" + hall.position());
    }

    /**
     * Discovery is awaited first, then the connect; the device is looked up again after the first
     * wait, because the callable's result is not kept.
     */
    private Device2 renderer(final String name) throws Exception {
        await(name + " found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DlnaNetwork.find(registry, name) != null;
            }
        });
        final Device2 device = DlnaNetwork.find(registry, name);
        registry.connect(device);
        await(name + " connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.isConnected();
            }
        });
        return device;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start returns each renderer's port, listed comma-separated as host:port; commit writes
        // synchronously, so the preference is in place before the registry reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ssdp_target", "127.0.0.1:" + kitchen.start() + ",127.0.0.1:" + hall.start()).commit();
        registry = new DeviceListenerRegistry.Builder(app).build();
        registry.startDiscovery();
        // The Provider hands out a new EventBus on every get, separate from the EventBus passed
        // after it; the map of tokens to controllers starts empty.
        streamManager = new StreamManager(registry, ControllerRegistry.create(), null, new Provider<EventBus>() {
            @Override
            public EventBus get() {
                return new EventBus();
            }
        }, new EventBus(), new HashMap<StreamToken, StreamController>(), app, new LocalDevice());

        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // Five bytes starting with the ID3 tag marker; the kitchen.fetched == 5 check below
        // expects this whole file to be read through the media server.
        out.write(new byte[]{'I', 'D', '3', 4, 0});
        out.close();
        // The 200000 ms duration is set on the item itself, so the later seeks to 60 s and 90 s
        // fall inside it.
        song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, file.getPath(), "audio/mpeg")
                .setTitle2("Song").setDuration(200000).build();
    }

    @After
    public void tearDown() {
        kitchen.stop();
        hall.stop();
        // UpnpEnvironment is a singleton, so it is stopped here with the renderers instead of
        // being left running into the next test.
        UpnpEnvironment.getInstance().stop();
    }

    @Test
    public void streamsALocalSongToTheRendererThroughTheMediaServer() throws Exception {
        Device2 device = renderer("Kitchen");
        StreamToken token = streamManager.playStream(device.getDeviceId(), song);

        await("played from the media server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "PLAYING".equals(kitchen.state) && kitchen.fetched == 5;
            }
        });
        // The renderer must receive a loopback http URL, that is, the media server's address, not
        // the file path.
        assertTrue(kitchen.uri, kitchen.uri.startsWith("http://127.0.0.1:"));
        assertEquals(1, streamManager.getQueueSize(token));
    }

    @Test
    public void pauseSeekAndVolumeReachTheRendererAndItsStatusComesBack() throws Exception {
        Device2 device = renderer("Kitchen");
        StreamToken token = streamManager.playStream(device.getDeviceId(), song);
        final EventBus bus = streamManager.getPlaybackServices(token);
        await("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bus.getStickyEvent(PlaybackStatus.class) != null;
            }
        });

        // Seek and volume are posted back to back and then awaited together.
        bus.post(new SeekEvent(60000));
        bus.post(new SetVolumeEvent(55));
        await("seek and volume", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kitchen.position() >= 60000 && kitchen.volume == 55;
            }
        });
        // The renderer reaching 60 s is not enough: the position must also come back into the
        // sticky PlaybackStatus.
        await("progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bus.getStickyEvent(PlaybackStatus.class).getProgress() >= 60000;
            }
        });
        bus.post(new PauseEvent());
        await("paused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PlaybackStatus status = bus.getStickyEvent(PlaybackStatus.class);
                // Both sides must agree: the renderer in PAUSED_PLAYBACK and the app's status
                // PAUSED.
                return "PAUSED_PLAYBACK".equals(kitchen.state) && status.getState() == PlaybackState.PAUSED;
            }
        });
    }

    @Test
    public void switchingToAnotherRendererKeepsTheQueueAndThePosition() throws Exception {
        Device2 first = renderer("Kitchen");
        Device2 second = renderer("Hall");
        StreamToken token = streamManager.playStream(first.getDeviceId(), song);
        final EventBus bus = streamManager.getPlaybackServices(token);
        await("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bus.getStickyEvent(PlaybackStatus.class) != null;
            }
        });
        bus.post(new SeekEvent(90000));
        await("progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bus.getStickyEvent(PlaybackStatus.class).getProgress() >= 90000;
            }
        });

        // switchDevice returns a new token, and the queue size is read through that token.
        StreamToken moved = streamManager.switchDevice(token, second.getDeviceId());

        await("moved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Hall must play from at least 90 s while Kitchen no longer plays, so the position
                // carried over and the first renderer let go.
                return "PLAYING".equals(hall.state) && hall.position() >= 90000 && !"PLAYING".equals(kitchen.state);
            }
        });
        assertEquals(1, streamManager.getQueueSize(moved));
    }

    @Test
    @Config(shadows = TitledSession.class)
    public void theRenderersOwnStopAtTheEndOfASongMovesTheQueueOnOnceButTheAppsStopDoesNot() throws Exception {
        Device2 device = renderer("Kitchen");
        // Same file URL as song but a 1000 ms duration, so the renderer reaches its end and stops
        // on its own after about a second.
        MediaInfo shortSong = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, song.getUrl(), "audio/mpeg")
                .setTitle2("Short").setDuration(1000).build();
        MediaInfo last = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, song.getUrl(), "audio/mpeg")
                .setTitle2("Last").setDuration(200000).build();
        // The queue is Short, Song, Last; the renderer's stop at the end of Short should advance
        // it exactly once, to Song.
        StreamToken token = streamManager.addToQueue(device.getDeviceId(), Arrays.asList(shortSong, song, last));

        await("the next song after the end of the short one", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title is matched as element content, ">Song<", in the metadata text sent to
                // the renderer.
                return "PLAYING".equals(kitchen.state) && kitchen.metadata.contains(">Song<");
            }
        });
        // After more looper and real time the item must still be Song; a second advance would have
        // sent Last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1500);
        assertTrue(kitchen.metadata, kitchen.metadata.contains(">Song<"));
        // The media session title follows the current item.
        assertEquals("Song", TitledSession.title);

        EventBus bus = streamManager.getPlaybackServices(token);
        // CloseEvent is the app's own stop; once the renderer is STOPPED, the extra idling and
        // sleep give any wrong advance time to happen before checking that Last was never sent.
        bus.post(new CloseEvent(bus));
        await("stopped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "STOPPED".equals(kitchen.state);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(kitchen.metadata, kitchen.metadata.contains(">Last<"));
    }
}
