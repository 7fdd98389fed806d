/*
 * Tests FacebookManager through FacebookAdapterBase against a GraphStandIn serving a temporary
 * directory. The first two tests point the static FacebookManager.graphUrl at that server before
 * createManager, list the albums, then the media of an album, and check titles, URL suffixes and
 * counts. The second also checks that a photo's modified date keeps its instant under a non-UTC
 * default zone. The third sends a fixed Graph error body for /me/albums and expects it to surface
 * as a ControlException carrying the error's message. Each server is stopped in a finally block.
 */
package com.selrirex.allconnect.contentmanager.internal;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import standins.GraphStandIn;
import standins.HttpStandIn;
import unnamed.ControlException;
import unnamed.FacebookAdapterBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Facebook albums, photos and videos come from the Graph API; an error body becomes an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FacebookManagerTest {

    @Test
    public void listsAlbumsWithTheirPhotosAndTheVideos() throws Exception {
        // Holidays is the only folder, so one album is expected. The photo, the video and the root
        // file each hold one byte of content.
        File root = Files.createTempDirectory("facebook").toFile();
        new File(root, "Holidays").mkdir();
        Files.write(new File(root, "Holidays/sea.png").toPath(), new byte[] {1});
        Files.write(new File(root, "Holidays/party.mp4").toPath(), new byte[] {1});
        Files.write(new File(root, "me.png").toPath(), new byte[] {1});
        GraphStandIn graph = new GraphStandIn(root, 0);
        try {
            // graphUrl is static, so it must be set before createManager, and it keeps its value
            // after the test.
            FacebookManager.graphUrl = graph.url();
            FacebookManager manager = FacebookAdapterBase.get().createManager("token");

            // toList().toBlocking().single() gathers every emission into one list and blocks until
            // the observable completes.
            List<AlbumInfo> albums = FacebookAdapterBase.get().getAlbums(manager, true, false).toList().toBlocking().single();
            assertEquals(1, albums.size());
            assertEquals("Holidays", albums.get(0).getTitle());
            List<MediaInfo> photos = FacebookAdapterBase.get().getAlbumMedia(manager, albums.get(0), true).toList().toBlocking().single();
            // URLs are checked by suffix because the server's port is chosen at run time.
            assertTrue(photos.get(0).getUrl().endsWith("/files/Holidays/sea.png"));
            assertEquals(2, FacebookAdapterBase.get().getMedia(manager, true).toList().toBlocking().single().size());
            assertTrue(FacebookAdapterBase.get().getVideos(manager, true).toList().toBlocking().single().get(0).getUrl()
                    .endsWith("/files/Holidays/party.mp4"));
        } finally {
            graph.stop();
        }
    }

    @Test
    public void photoDatesKeepTheirInstantOutsideUtc() throws Exception {
        File root = Files.createTempDirectory("facebook").toFile();
        new File(root, "Holidays").mkdir();
        File sea = new File(root, "Holidays/sea.png");
        Files.write(sea.toPath(), new byte[] {1});
        // The photo's modified time is set to 1000000000000 ms since the epoch, and the date read
        // back must be that same instant.
        sea.setLastModified(1000000000000L);
        GraphStandIn graph = new GraphStandIn(root, 0);
        // The current default zone is saved so that finally can restore it. With Asia/Tokyo as the
        // default, a date parsed in local time instead of its own offset would come back shifted
        // by hours.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            FacebookManager.graphUrl = graph.url();
            FacebookManager manager = FacebookAdapterBase.get().createManager("token");
            AlbumInfo album = FacebookAdapterBase.get().getAlbums(manager, true, false).toBlocking().first();
            MediaInfo photo = FacebookAdapterBase.get().getAlbumMedia(manager, album, true).toBlocking().first();
            assertEquals(1000000000000L, photo.getDateModified().getTime());
        } finally {
            TimeZone.setDefault(zone);
            graph.stop();
        }
    }

    @Test
    public void anErrorBodyFailsTheListing() throws Exception {
        HttpStandIn graph = new HttpStandIn(0);
        // The body is JSON holding only an error object with a message, type and code.
        graph.handle("/me/albums", (exchange, path, body) -> HttpStandIn.Answer.text("application/json",
                "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":\"190\"}}"));
        try {
            // materialize turns the failure into a notification item, so first() returns it
            // instead of throwing, and getThrowable takes out the exception.
            Throwable error = new FacebookManager("expired", graph.url("")).listAlbums(true, false)
                    .materialize().toBlocking().first().getThrowable();
            assertTrue(error instanceof ControlException);
            assertEquals("Invalid OAuth access token.", error.getMessage());
        } finally {
            graph.stop();
        }
    }
}
