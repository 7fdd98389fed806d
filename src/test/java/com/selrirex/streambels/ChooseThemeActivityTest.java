/*
 * Clicks the fourth of twelve theme cells in ChooseThemeActivity's grid. It checks that the
 * activity finishes, that index 3 is saved under ThemeIndex in the app's preferences, and that a
 * MusicPlayerActivity built afterwards has the lime theme drawable as its window background.
 */
package com.selrirex.streambels;

import android.content.Context;
import android.widget.GridView;

import com.selrirex.streambels.music.MusicPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseThemeActivityTest {

    @Test
    public void choosingAThemeKeepsItAndTheNextScreenTakesItsBackground() {
        ChooseThemeActivity activity = Robolectric.buildActivity(ChooseThemeActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.themegrid);
        assertEquals(12, grid.getAdapter().getCount());

        // A null view is passed, with both position and id set to 3.
        grid.performItemClick(null, 3, 3);

        assertTrue(activity.isFinishing());
        assertEquals(3, activity.getSharedPreferences("com.selrirex.streambels", Context.MODE_PRIVATE).getInt("ThemeIndex", -1));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // getCreatedFromResId gives the drawable resource that the background was created from.
        assertEquals(R.drawable.theme_lime, shadowOf(player.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    }
}
