/*
 * Checks the photo player on the phone under Robolectric. Three small PNG files are written to
 * temporary files, wrapped as local image MediaInfo entries and handed to the application's
 * service. The StreamToken it returns starts PhotoPlayerActivity. The test checks that the pager
 * and the thumbnail strip each hold all three photos. It then opens the slideshow speed dialog
 * from the play/pause button, picks a speed, starts the slideshow and advances the main looper's
 * clock to watch the pager step through the photos.
 */
package com.selrirex.allconnect.android.view.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.MediaSource;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Three photos shown on the phone: the pager and the strip, and the slideshow at the speed chosen
 * in its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPlayerActivityTest {

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due by then. Delayed
     * posts such as slideshow ticks are driven by these calls rather than by wall time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void slideshowAdvancesAtTheChosenSpeed() throws Exception {
        List<MediaInfo> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each photo gets its own temporary file. An 8x8 ARGB bitmap compressed as PNG gives
            // the player an image it can decode, not an empty file.
            File file = File.createTempFile("photo" + i, ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, MediaSource.LOCAL, file.getPath(), "image/png")
                    .setTitle2("Photo " + i).build());
        }
        // Start index 0 makes the first photo current, which the pager assertion below relies on.
        StreamToken token = AllConnectApplication.getComponent().getService().playImagesFrom("LOCAL_DEVICE_ID", photos, 0);
        PhotoPlayerActivity activity = Robolectric.buildActivity(PhotoPlayerActivity.class,
                PhotoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), token)).setup().get();
        idle(100);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_pager);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.photo_scroller);
        // The pager and the strip are fed from the same token, so both report all three photos.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.play_pause).performClick();
        idle(100);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SlideshowSpeedDialog")).getDialog();
        ((SeekBar) dialog.findViewById(R.id.speed_selector)).setProgress(1);
        // The timing checks below depend on the interval that progress 1 on the speed selector
        // maps to.
        dialog.findViewById(R.id.start_slideshow).performClick();
        // the minimum interval (2 s) plus 1
        idle(2500);
        // Measured from the start click, the pager is still on 0 at 2.5 s, on 1 at 3.5 s and on 2
        // at 6.5 s. The interval T must therefore exceed 2.5 s, and 2T at most 6.5 s gives T at
        // most 3.25 s.
        assertEquals(0, pager.getCurrentItem());
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        idle(3000);
        assertEquals(2, pager.getCurrentItem());
    }
}
