/*
 * Plays an audio file on the phone itself through the app's StreamService and checks the sticky
 * events on that stream's EventBus. phoneSong gives a temp file a three-minute duration in
 * Robolectric's ShadowMediaPlayer, so the shadow player reports that length even though the file
 * is empty. The test starts the stream on the local device id, idles the main looper so queued
 * playback work can run, reads the PlaybackStatus and VolumeController sticky events, and then
 * posts a PauseEvent.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AllConnectApplication.class)
public class LocalPlaybackControllerTest {

    /** A song file that the phone's media player plays for three minutes. */
    public static File phoneSong(Application app) throws java.io.IOException {
        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        // ShadowMediaPlayer looks media info up by data source, so this entry applies only when
        // the player is given this file's URI; MediaInfo(180000, 0) means a 180000 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return file;
    }

    @Test
    public void playsASongOnThePhoneAndPausesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = phoneSong(app);
        MediaInfo song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, file.getPath(), "audio/mpeg")
                .setTitle2("Song").build();
        StreamService streamService = AllConnectApplication.getComponent().getService();

        StreamToken token = streamService.playStream("LOCAL_DEVICE_ID", song);
        // Robolectric's paused main looper runs nothing posted to it until it is idled; 1.5 s of
        // fake time lets the queued prepare and start steps run before the sticky status is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        EventBus bus = streamService.getPlaybackServices(token);
        PlaybackStatus status = bus.getStickyEvent(PlaybackStatus.class);
        assertEquals(PlaybackState.PLAYING, status.getState());
        assertEquals(180000, status.getDuration());
        assertEquals(song, bus.getStickyEvent(VolumeController.class).getCurrentMedia());

        bus.post(new PauseEvent());
        // The status is read right after the post with no idling, so this expects the pause to be
        // handled on the posting thread before post returns.
        assertEquals(PlaybackState.PAUSED, bus.getStickyEvent(PlaybackStatus.class).getState());
    }
}
