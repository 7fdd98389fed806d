/*
 * Tests the static state of StreambelsApplication. AirPlay passwords and the theme index saved to
 * preferences are read back when onCreate runs again. A stored JSON whose name and password arrays
 * differ in length loads no passwords. A volume report that comes within a short time after a
 * volume change is ignored, and levels are kept per key.
 */
package com.selrirex.streambels;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StreambelsApplication.class)
public class StreambelsApplicationTest {

    @Test
    public void airPlayPasswordsAndThemeComeBackFromTheSavedJson() {
        StreambelsApplication app = (StreambelsApplication) RuntimeEnvironment.getApplication();
        // Both passwords end up in preferences: the map is cleared below, and onCreate still
        // brings both entries back.
        StreambelsApplication.addAirPlayPassword("Living Room", "secret1");
        StreambelsApplication.addAirPlayPassword("Kitchen", "secret2");
        app.getSharedPreferences("com.selrirex.streambels", Context.MODE_PRIVATE).edit().putInt("ThemeIndex", 5).commit();
        // Clearing the in-memory map leaves only the saved copy for onCreate to load.
        StreambelsApplication.getAirPlayPasswords().clear();

        // onCreate is called by hand on the running application to read the preferences again.
        app.onCreate();

        assertEquals("secret1", StreambelsApplication.getAirPlayPasswords().get("Living Room"));
        assertEquals("secret2", StreambelsApplication.getAirPlayPasswords().get("Kitchen"));
        assertEquals(5, StreambelsApplication.getThemeIndex());
    }

    @Test
    public void passwordsOfMismatchedLengthsAreNotLoaded() {
        StreambelsApplication app = (StreambelsApplication) RuntimeEnvironment.getApplication();
        // Two device names but only one password, so no pairs are loaded.
        app.getSharedPreferences("com.selrirex.streambels", Context.MODE_PRIVATE).edit()
                .putString("airplay_passwords", "{\"device_names\":[\"A\",\"B\"],\"passwords\":[\"x\"]}").commit();

        app.onCreate();

        assertTrue(StreambelsApplication.getAirPlayPasswords().isEmpty());
    }

    @Test
    public void reportsRightAfterAVolumeChangeAreDroppedAndLevelsAreKeptPerKey() {
        StreambelsApplication.applyVolume("local_speaker", 60);
        StreambelsApplication.applyVolume("receiver-1", 30);
        // This report comes right after applyVolume and is dropped, leaving local_speaker at 60.
        StreambelsApplication.storeVolume(20);
        assertEquals(60, StreambelsApplication.getVolumeLevel("local_speaker"));

        // The last change time is moved 2001 ms into the past, so the repeated report is kept. It
        // lands on local_speaker, not on receiver-1, the key last passed to applyVolume.
        ReflectionHelpers.setStaticField(StreambelsApplication.class, "lastVolumeChangeTime", System.currentTimeMillis() - 2001);
        StreambelsApplication.storeVolume(20);

        assertEquals(20, StreambelsApplication.getVolumeLevel("local_speaker"));
        assertEquals(30, StreambelsApplication.getVolumeLevel("receiver-1"));
    }
}
