/*
 * Tests the music, photo and video library built from the MEDIA rows. setUp writes those rows into
 * a temporary folder, registers the folder with MediaStoreProvider, and swaps RxJava's IO
 * scheduler for an immediate one so queries finish on the test thread. Each test builds a
 * presenter over a Local source, a Device proxy and a recording StreamService. The views and
 * services used are recorder proxies that all log into one calls list. shown idles the main
 * looper, then returns the arguments logged for one method name, in call order.
 */
package unnamed;

import android.os.Looper;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.host.MediaStoreProvider;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaContainer;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music, photo and video library over the host's media store: the store queries, then each
 * screen's presenter with its real source, a recording view and a recording stream service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LibraryTest {

    /** Two artists, three albums, a playlist, five photos over two months and two videos. */
    public static final String[] MEDIA = {
            "audio|music/1.mp3|Dancing Queen|ABBA|Arrival|2|230000|2024-03-05",
            "audio|music/2.mp3|Money, Money, Money|ABBA|Arrival|1|185000|2024-03-05",
            "audio|music/3.mp3|Waterloo|ABBA|Waterloo|1|168000|2024-03-06",
            "audio|music/4.mp3|Bohemian Rhapsody|Queen|A Night at the Opera|11|355000|2024-04-01",
            "audio|music/5.mp3|Love of My Life|Queen|A Night at the Opera|9|219000|2024-04-01",
            "playlist|Road trip|music/4.mp3,music/1.mp3",
            "image|photos/Holiday/a.jpg|a.jpg||||0|2024-07-14",
            "image|photos/Holiday/b.jpg|b.jpg||||0|2024-07-15",
            "image|photos/Holiday/c.jpg|c.jpg||||0|2024-08-20",
            "image|photos/Garden/d.jpg|d.jpg||||0|2024-08-02",
            "image|photos/Garden/e.jpg|e.jpg||||0|2024-08-09",
            "video|videos/Trips/v1.mp4|Alps||||95000|2024-07-16",
            "video|videos/Trips/v2.mp4|Harbour||||61000|2024-08-03"};

    /** Fills the media store from MEDIA in the folder and makes the app's repository over it. */
    public static MediaRepository library(File folder) throws IOException {
        // Each MEDIA row becomes one line of media.txt, written into the folder that is given to
        // MediaStoreProvider.register.
        Files.write(new File(folder, "media.txt").toPath(), Arrays.asList(MEDIA));
        MediaStoreProvider.register(folder);
        return MediaRepository.create((AllConnectApplication) RuntimeEnvironment.getApplication());
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every recorder proxy appends to this one log, so a test's views and services share it; the
     * search test clears it between queries.
     */
    private final List<String> calls = new ArrayList<>();
    private MediaRepository repository;

    @Before
    public void setUp() throws IOException {
        // Repository queries then run on the calling thread, so results reach the recorders before
        // the next assertion; tearDown resets the hooks for later tests.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        repository = library(folder.getRoot());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** A view or service of the given type that records each call as "name arg0". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // The logged argument is the second one when there are several and the first is a
            // String, otherwise the first. For example, a call with a String and a song logs "name
            // Waterloo".
            calls.add(method.getName() + (args == null ? "" : " " + title(args[args.length > 1 && args[0] instanceof String ? 1 : 0])));
            // Methods that return StreamToken get a new token for "renderer" of type OTHER,
            // boolean methods answer false, and all others return null.
            if (method.getReturnType() == StreamToken.class) {
                return StreamToken.create("renderer", StreamToken.StreamType.OTHER);
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    private static String title(Object arg) {
        // Logs the title of a MediaInfo, MediaContainer or Suggestion, "list of N" for a list, and
        // String.valueOf for anything else.
        return arg instanceof MediaInfo ? ((MediaInfo) arg).getTitle()
                : arg instanceof MediaContainer ? ((MediaContainer) arg).getTitle()
                : arg instanceof SearchPresenter2.Suggestion ? ((SearchPresenter2.Suggestion) arg).getTitle()
                : arg instanceof List ? "list of " + ((List<?>) arg).size() : String.valueOf(arg);
    }

    private Device device(String id) {
        // A Device proxy that reports the given id and says it is connected; other boolean methods
        // answer false and everything else returns null.
        return (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
                (proxy, method, args) -> method.getName().equals("getDeviceId") ? id
                        : method.getName().equals("isConnected") ? Boolean.TRUE
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }

    private static <T> List<T> list(rx.Observable<T> items) {
        // Collects every emitted item into one list and blocks until the Observable completes.
        return items.toList().toBlocking().single();
    }

    private List<String> shown(String name) {
        // Idles the main looper first so that posted view updates are logged; then it strips "name
        // " from each matching call and keeps the order of the calls.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(name + " ")) {
                found.add(call.substring(name.length() + 1));
            }
        }
        return found;
    }

    @Test
    public void storeQueriesGiveAlbumsInTrackOrderBucketsAndPlaylistOrder() {
        // The first album from the store is Arrival, not the alphabetical "A Night at the Opera",
        // so this query orders albums differently from AlbumQueuePresenter.
        List<AlbumInfo> albums = list(repository.getMusicAlbums());
        assertEquals(3, albums.size());
        AlbumInfo arrival = albums.get(0);
        assertEquals("Arrival", arrival.getTitle());
        assertEquals(2, arrival.getSize());
        assertEquals("ABBA", arrival.getArtistName());
        // "Money, Money, Money" is track 1 and "Dancing Queen" is track 2, so the track number,
        // not the title or file order, decides which song comes first.
        assertEquals("Money, Money, Money", list(repository.getAlbumSongs(arrival)).get(0).getTitle());

        List<AlbumInfo> buckets = list(repository.getPhotoAlbums());
        assertEquals(2, buckets.size());
        // The five photos fall into two buckets by folder: Holiday has three and Garden has two.
        assertEquals(5, buckets.get(0).getSize() + buckets.get(1).getSize());

        PlaylistInfo playlist = list(repository.getPlaylists()).get(0);
        List<MediaInfo> members = list(repository.getPlaylistMedia(playlist));
        // The playlist row lists music/4.mp3 before music/1.mp3, so members keep that order rather
        // than the title or file order.
        assertEquals("Bohemian Rhapsody", members.get(0).getTitle());
        assertEquals("Dancing Queen", members.get(1).getTitle());

        // The store keeps a song's date in seconds.
        Calendar added = Calendar.getInstance();
        added.setTime(members.get(1).getDateModified());
        // The row date 2024-03-05 must give 2024; a seconds value read as milliseconds would land
        // in January 1970.
        assertEquals(2024, added.get(Calendar.YEAR));
    }

    @Test
    public void albumsAreListedByTitleAndOpenToTheirSongs() {
        AlbumQueuePresenter presenter = new AlbumQueuePresenter(new LocalMusicSource(repository), device("renderer"),
                recorder(StreamService.class), new EventBus());
        presenter.attach(recorder(AlbumView.class), "test");
        // The presenter lists albums sorted by title.
        assertEquals(Arrays.asList("A Night at the Opera", "Arrival", "Waterloo"), shown("addAlbum"));

        AlbumInfo first = list(repository.getMusicAlbums()).get(0);
        presenter.onAlbumClicked(first);
        assertEquals(Arrays.asList("Arrival"), shown("openAlbum"));

        MusicListPresenter songs = new MusicListPresenter(new LocalSongSource(repository), device("renderer"),
                recorder(StreamService.class), new EventBus());
        songs.startAlbum(recorder(MusicListView.class), first, "test");
        // Opening Arrival lists its songs in track order.
        assertEquals(Arrays.asList("Money, Money, Money", "Dancing Queen"), shown("addSongItem"));
    }

    @Test
    public void queueingAnArtistQueuesAllItsSongs() {
        ArtistPresenter presenter = new ArtistPresenter(new LocalArtistSource(repository), device("renderer"),
                recorder(StreamService.class), new EventBus());
        presenter.attach(recorder(ArtistView.class), "test");
        assertEquals(Arrays.asList("ABBA", "Queen"), shown("addArtist"));

        // The first artist is ABBA. Queueing it logs one queueMedia for each of its three songs;
        // the log is sorted here because the test does not check that order. It also logs a single
        // onArtistQueued.
        presenter.queueArtist(list(repository.getArtists()).get(0));
        List<String> queued = shown("queueMedia");
        queued.sort(null);
        assertEquals(Arrays.asList("Dancing Queen", "Money, Money, Money", "Waterloo"), queued);
        assertEquals(Arrays.asList("ABBA"), shown("onArtistQueued"));
    }

    @Test
    public void playlistsShowTheirSongsAndQueueInOrder() {
        PlaylistPresenter presenter = new PlaylistPresenter(new LocalPlaylistSource(repository), device("renderer"),
                recorder(StreamService.class), new EventBus());
        presenter.attach(recorder(PlaylistsView.class), "test");
        // There is one playlist, so the view gets one showPlaylistTracks call.
        assertEquals(1, shown("showPlaylistTracks").size());

        presenter.queuePlaylist(list(repository.getPlaylists()).get(0));
        // Queueing the playlist keeps its stored order: Bohemian Rhapsody first, then Dancing
        // Queen.
        assertEquals(Arrays.asList("Bohemian Rhapsody", "Dancing Queen"), shown("queueMedia"));
        assertEquals(Arrays.asList("Road trip"), shown("informPlaylistQueued2"));
    }

    @Test
    public void allSongsAreListedByTitleAndPlayAllStreamsThem() {
        MusicListPresenter presenter = new MusicListPresenter(new LocalSongSource(repository), device("renderer"),
                recorder(StreamService.class), new EventBus());
        presenter.startAllSongs(recorder(MusicListView.class), "test");
        assertEquals(Arrays.asList("Bohemian Rhapsody", "Dancing Queen", "Love of My Life", "Money, Money, Money",
                "Waterloo"), shown("addSongItem"));

        presenter.playAll(list(repository.getSongs()));
        // playAll hands all five songs to addToQueue in a single call.
        assertEquals(Arrays.asList("list of 5"), shown("addToQueue"));
    }

    @Test
    public void photosOfAnAlbumPlayFromTheTappedOne() {
        PhotoListPresenter presenter = new PhotoListPresenter(new LocalPhotoSource(repository, null), device("renderer"),
                recorder(StreamService.class), new EventBus());
        AlbumInfo garden = null;
        for (AlbumInfo bucket : list(repository.getPhotoAlbums())) {
            garden = "Garden".equals(bucket.getTitle()) ? bucket : garden;
        }
        presenter.attachAlbum(recorder(PhotoView.class), garden, "test");
        // Garden holds d.jpg and e.jpg, so the view gets two showMediaInfo calls.
        assertEquals(2, shown("showMediaInfo").size());

        // Tapping index 1 passes the whole album of two to playImagesFrom and then logs one
        // queueStream.
        presenter.playPhoto(list(repository.getPhotoAlbumMedia(garden)), 1);
        assertEquals(Arrays.asList("list of 2"), shown("playImagesFrom"));
        assertEquals(1, shown("queueStream").size());
    }

    @Test
    public void videosPlayOnThePhoneOrStreamToTheDevice() {
        MediaInfo video = list(repository.getAllVideos()).get(0);
        TrackPresenter phone = new TrackPresenter(new LocalVideoSource(repository, null), device("LOCAL_DEVICE_ID"),
                recorder(StreamService.class), new EventBus());
        phone.attach(recorder(TrackView.class), "test");
        // On LOCAL_DEVICE_ID the click goes to the view's onMediaSelected; on "renderer" it goes
        // to the service's playStream, and the view then gets onStreamToken with the token the
        // recorder returned.
        phone.onVideoClicked(video);
        assertEquals(Arrays.asList(video.getTitle()), shown("onMediaSelected"));

        TrackPresenter remote = new TrackPresenter(new LocalVideoSource(repository, null), device("renderer"),
                recorder(StreamService.class), new EventBus());
        remote.attach(recorder(TrackView.class), "test");
        remote.onVideoClicked(video);
        assertEquals(Arrays.asList(video.getTitle()), shown("playStream"));
        assertEquals(1, shown("onStreamToken").size());
    }

    @Test
    public void timelineGroupsPhotosByMonth() {
        TimelinePresenter presenter = new TimelinePresenter(new LocalPhotoSource(repository, null), device("renderer"),
                recorder(StreamService.class), new EventBus());
        presenter.attach(recorder(TimelineView.class), "test");
        List<String> months = shown("showTimeline");
        // Photos from 2024-07-14 to 2024-08-20 fall into two months, July and August.
        assertEquals(2, months.size());

        // Each month's title names the month its photos were taken in.
        SimpleDateFormat monthTitle = new SimpleDateFormat("MMMM, yyyy");
        for (android.util.Pair<TimelineInfo, List<MediaInfo>> month : list(new LocalPhotoSource(repository, null).getTimelines())) {
            for (MediaInfo photo : month.second) {
                // Each photo's own date, formatted as "MMMM, yyyy", must match the title of the
                // month it was grouped under.
                assertEquals(monthTitle.format(photo.getDateModified()),
                        AppUtils.formatMonthYear(month.first.getMonth(), month.first.getYear()));
            }
            // Month 7 holds two photos (a.jpg and b.jpg) and the other month holds three (c.jpg,
            // d.jpg, e.jpg); July having the number 7 shows that the months are numbered from 1.
            assertEquals(month.first.getMonth() == 7 ? 2 : 3, month.second.size());
        }
    }

    @Test
    public void searchFindsSongAlbumAndArtistByPartOfTheTitle() {
        SearchPresenter presenter = new SearchPresenter(new LocalSongSource(repository), new LocalMusicSource(repository),
                new LocalArtistSource(repository), new LocalPlaylistSource(repository), device("renderer"),
                recorder(StreamService.class), new EventBus());
        presenter.attach(recorder(SearchView.class), "test");
        // "water" matches both the song Waterloo and the album Waterloo, so there are two results.
        presenter.onQueryChanged("water");
        List<String> results = shown("addResult");
        assertEquals(2, results.size());
        assertTrue(results.contains("Waterloo"));

        // Clearing the log means that the second query's results are read on their own.
        calls.clear();
        presenter.onQueryChanged("abba");
        // "abba" finds the artist ABBA despite the different case, and matches no song or album
        // title.
        assertEquals(Arrays.asList("ABBA"), shown("addResult"));
    }
}
