/*
 * Feeds one DIDL-Lite document with a container and four items into DirectoryLoader.fill for the
 * "Music" directory. It then checks which entries became sub-folders, which became media, and
 * which became neither. It also checks the fields read from each element, such as title, path,
 * child count, mime type, URL, size and duration.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A media server's DIDL-Lite becomes the sub-folders and playable items of a directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DirectoryLoaderTest {

    @Test
    public void containersBecomeFoldersAndItemsWithAResourceBecomeMedia() throws Exception {
        // The directory path "/Music" is the base that the sub-folder path "/Music/Jazz" is built
        // from.
        DirectoryInfo music = new DirectoryInfo.DirectoryInfoBuilder("7", "0", "Music", MediaSource.DMS, "/Music").build();
        DirectoryLoader.fill(music, "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<container id=\"8\" parentID=\"7\" childCount=\"2\"><dc:title>Jazz</dc:title>"
                + "<upnp:class>object.container.storageFolder</upnp:class></container>"
                + "<item id=\"9\" parentID=\"7\"><dc:title>Blue &amp; Green</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<upnp:artist>Trio</upnp:artist><res protocolInfo=\"http-get:*:audio/mpeg:*\" size=\"3000\" duration=\"0:03:25.500\">"
                + "http://127.0.0.1:1/9.mp3</res></item>"
                + "<item id=\"10\" parentID=\"7\"><dc:title>Clip</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/mp4:*\">http://127.0.0.1:1/10.mp4</res></item>"
                + "<item id=\"11\" parentID=\"7\"><dc:title>Notes</dc:title><upnp:class>object.item.textItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:text/plain:*\">http://127.0.0.1:1/11.txt</res></item>"
                + "<item id=\"12\" parentID=\"7\"><dc:title>Lost</dc:title><upnp:class>object.item.imageItem.photo</upnp:class></item>"
                + "</DIDL-Lite>");

        // Sub-directories are keyed by the container id "8"; the path is the parent path plus "/"
        // plus the title, and the child count comes from the childCount attribute.
        DirectoryInfo jazz = music.getSubdirectories().get("8");
        assertEquals("Jazz", jazz.getTitle());
        assertEquals("/Music/Jazz", jazz.getPath());
        assertEquals(2, jazz.getChildCount());
        // Four items give only two media. "Notes" is a text item and "Lost" has no res element, so
        // only the audio and video items are kept.
        assertEquals(2, music.getMediaMap().size());
        MediaInfo song = null;
        MediaInfo clip = null;
        for (MediaInfo media : music.getMediaMap().values()) {
            // The title is matched in decoded form: the &amp; entity in the XML reads back as "&".
            if ("Blue & Green".equals(media.getTitle())) {
                song = media;
            } else if ("Clip".equals(media.getTitle())) {
                clip = media;
            }
        }
        assertEquals(MediaType2.AUDIO, song.getMediaType());
        // The mime type is the third colon-separated field of protocolInfo, here "audio/mpeg" from
        // "http-get:*:audio/mpeg:*".
        assertEquals("audio/mpeg", song.getMimeType());
        assertEquals("http://127.0.0.1:1/9.mp3", song.getUrl());
        assertEquals(3000, song.getSize());
        // The duration 0:03:25.500 becomes milliseconds: 3 × 60000 + 25500 = 205500.
        assertEquals(205500, song.getAudioMedia().getDuration());
        assertEquals(MediaType2.VIDEO, clip.getMediaType());
        assertEquals("video/mp4", clip.getMimeType());
        // The item without a resource does not turn into a sub-directory either.
        assertNull(music.getSubdirectories().get("12"));
    }
}
