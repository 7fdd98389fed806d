/*
 * Checks that a subtitle chosen for a video reaches a Cast device as a WebVTT text track. The test
 * adds a Cast route to MediaRouter. It then runs discovery and connect on the app's
 * DeviceListenerRegistry by idling the main looper. Next it builds a video MediaInfo with an SRT
 * subtitle, round-trips it through a Parcel, and plays it through the app's stream service.
 * Finally it reads the loaded RemoteMediaPlayer's first track, checks its content id and language,
 * and downloads that URL to compare the body with the expected WebVTT text.
 */
package unnamed;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChromecastSubtitleTest {

    /**
     * Writes the text as UTF-8 into the app's files directory and returns the file, so the video
     * and subtitle paths below point at real local files; an existing file of the same name is
     * overwritten.
     */
    private static File write(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * A video whose MediaInfo (passed through a Parcel, as the subtitle screen hands it back) has a
     * chosen subtitle loads on the Cast device with a text track that MediaServer serves as WebVTT.
     */
    @Test
    public void chosenSubtitleReachesTheCastDeviceAsAWebVttTrack() throws Exception {
        AllConnectApplication app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        // The route extras carry a CastDevice with id "cast-Kitchen", the id that the registry
        // lookups and playStream use below.
        new CastDevice("cast-Kitchen", "Kitchen", InetAddress.getByName("127.0.0.1")).putInBundle(extras);
        MediaRouter.getInstance(app).addRoute(new MediaRouter.RouteInfo("Kitchen",
                Collections.singletonList(CastMediaControlIntent.categoryForCast("CC1AD845")), extras));
        DeviceListenerRegistry registry = app.deviceListenerRegistry;
        registry.startDiscovery();
        // Each pass idles the main looper for 100 ms, so discovery gets at most 100 passes (10 s
        // of looper time); if it fails, getDevice returns null at the next step.
        for (int i = 0; i < 100 && registry.getDevice("cast-Kitchen") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Device2 kitchen = registry.getDevice("cast-Kitchen");
        registry.connect(kitchen);
        // The same bounded wait is used for the connection; if it never connects, the test goes on
        // and fails at the media assertions.
        for (int i = 0; i < 100 && !kitchen.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // Only an SRT file is offered, so the WebVTT checked at the end has to come from
        // converting it.
        Map<SubtitleInfo.SubtitleFormat, String> uris = new HashMap<>();
        uris.put(SubtitleInfo.SubtitleFormat.SRT, write("clip_eng.srt", "1\n00:00:01,000 --> 00:00:02,500\nHello\n").getPath());
        MediaInfo chosen = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL,
                write("clip.mp4", "video").getPath(), "video/mp4").setTitle2("Clip").build();
        chosen.addSubtitle(new SubtitleInfo.SubtitleInfoBuilder("English", "en", uris).build());
        chosen.setSelectedSubtitleUri("en");
        // Writing to a Parcel and reading back from position 0 checks that the selected subtitle
        // survives parcelling; without setDataPosition(0), createFromParcel would start reading at
        // the end of the written data.
        Parcel parcel = Parcel.obtain();
        chosen.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MediaInfo video = MediaInfo.CREATOR.createFromParcel(parcel);

        AllConnectApplication.getComponent().getService().playStream("cast-Kitchen", video);
        // The casts assume the connected device is a RemoteDevice that wraps a CastConnection,
        // which owns the player the app loads media into.
        RemoteMediaPlayer player = ((CastConnection) ((RemoteDevice) kitchen).getDevice()).getRemoteMediaPlayer();
        for (int i = 0; i < 100 && player.getMediaInfo() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(player.getMediaInfo());
        MediaTrack track = player.getMediaInfo().getMediaTracks().get(0);
        assertEquals(player.getMediaInfo().getContentId() + "/subtitle", track.getContentId());
        assertEquals("en", track.getLanguage());
        InputStream in = new URL(track.getContentId()).openStream();
        // The "\\A" delimiter makes Scanner return the whole stream as one token. The expected
        // body adds a WEBVTT header and a blank line, and keeps the cue with dots in place of
        // commas, so 00:00:01,000 becomes 00:00:01.000.
        assertEquals("WEBVTT\n\n1\n00:00:01.000 --> 00:00:02.500\nHello\n", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
    }
}
