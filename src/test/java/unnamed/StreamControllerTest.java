/*
 * Starts a three-photo image stream at index 2 on the local device before each test and drives its
 * queue by posting Next, Previous, Repeat, Shuffle and swipe events to the stream's EventBus.
 * After each event the sticky VolumeController is read for the current position, the repeat and
 * shuffle modes and the queue. One test builds a VolumeController directly to check shuffle picks
 * when nothing is playing. Reports collects the last action each time the state is posted to
 * subscribers.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The queue rules of a stream, driven by the events its players send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllConnectApplication.class)
public class StreamControllerTest {

    /**
     * The photos are a, b and c in that order, so index 2 is the last.
     */
    private final List<MediaInfo> photos = Arrays.asList(photo("a"), photo("b"), photo("c"));
    private EventBus bus;

    private static MediaInfo photo(String name) {
        return new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, MediaSource.LOCAL, "/sdcard/" + name + ".jpg", "image/jpeg")
                .setTitle2(name).build();
    }

    /**
     * The current position is an index into photos, read from the sticky queue state after each
     * post.
     */
    private int current() {
        return bus.getStickyEvent(VolumeController.class).getCurrentPosition();
    }

    @Before
    public void setUp() throws Exception {
        StreamService streamService = AllConnectApplication.getComponent().getService();
        // Starting at the last item means the first Next already meets the end of the queue.
        StreamToken token = streamService.playImagesFrom("LOCAL_DEVICE_ID", photos, 2);
        bus = streamService.getPlaybackServices(token);
    }

    @Test
    public void nextStopsAtTheEndUnlessRepeatAndRepeatOneKeepsTheItem() {
        assertEquals(2, current());
        // At the last item with repeat off, Next leaves the position at 2.
        bus.post(new NextEvent(false));
        assertEquals(2, current());

        // The first RepeatEvent enables wrapping, so Next from 2 goes to 0 and Previous from 0
        // goes back to 2.
        bus.post(new RepeatEvent());
        bus.post(new NextEvent(false));
        assertEquals(0, current());
        bus.post(new PreviousEvent(true));
        assertEquals(2, current());

        // A second RepeatEvent moves on to REPEAT_ONE, under which NextEvent(false) keeps item 2
        // while NextEvent(true) moves on and wraps to 0.
        bus.post(new RepeatEvent());
        assertEquals(VolumeController.REPEAT_ONE, bus.getStickyEvent(VolumeController.class).getRepeatMode());
        bus.post(new NextEvent(false));
        assertEquals(2, current());
        bus.post(new NextEvent(true));
        assertEquals(0, current());
    }

    @Test
    public void shuffleSkipsToAnotherItemAndASwipeKeepsTheCurrentOne() {
        bus.post(new ShuffleEvent());
        assertTrue(bus.getStickyEvent(VolumeController.class).getShuffleMode());
        // Each of the ten skips must land on a different index than before, so shuffle must not
        // pick the current item when the queue has others.
        for (int i = 0; i < 10; i++) {
            int before = current();
            bus.post(new NextEvent(true));
            assertNotEquals(before, current());
        }

        bus.post(new PreviousEvent(true));
        int playing = current();
        MediaInfo item = photos.get(playing);
        // Swipes an item other than the playing one (index 2 when 0 is playing, otherwise 0); the
        // queue shrinks to two, but the current media must stay the same item even if its index
        // shifts.
        bus.post(new QueueItemSwipedEvent(playing == 0 ? 2 : 0));
        VolumeController queue = bus.getStickyEvent(VolumeController.class);
        assertEquals(2, queue.getQueue().size());
        assertEquals(item, queue.getCurrentMedia());
        assertEquals(3, queue.getLastAction());
    }

    @Test
    public void shuffleWithNothingPlayingCanPickTheFirstItem() {
        // Nothing is current here, so findIndex(true) may pick any index; if picks were uniform
        // over three items, missing 0 in 100 draws would have odds of (2/3)^100.
        VolumeController queue = new VolumeController(null);
        queue.getQueue().addAll(photos);
        queue.setShuffleMode(true);
        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            picked.add(queue.findIndex(true));
        }
        assertTrue(picked.contains(0));
    }

    /** The queue state's reports as the views get them, after the command that caused them. */
    public static class Reports {
        final List<Integer> actions = new ArrayList<>();

        /**
         * EventBus calls onEvent by its name and parameter type for each VolumeController posted.
         */
        public void onEvent(VolumeController state) {
            actions.add(state.getLastAction());
        }
    }

    @Test
    public void swipingThePlayingItemReportsTheShorterQueueToTheViews() {
        Reports reports = new Reports();
        // register, not registerSticky, so the state posted before this line is not delivered, and
        // only reports caused by the swipe are collected.
        bus.register(reports);
        bus.post(new QueueItemSwipedEvent(current()));
        assertEquals(2, bus.getStickyEvent(VolumeController.class).getQueue().size());
        assertEquals(Integer.valueOf(3), reports.actions.get(reports.actions.size() - 1));
    }
}
