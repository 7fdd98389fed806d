/*
 * Inflates a layout by its numeric resource id with no parent. It checks that two child views are
 * found in it by numeric id, and that a third id resolves to the string volume_levels.
 */
package com.selrirex.streambels;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void pinnedNotificationLayoutInflatesWithItsButtons() {
        // The ids are hexadecimal literals instead of R fields, so the test fails if the resources
        // end up numbered differently.
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(0x7f030085, null);
        assertNotNull(view.findViewById(0x7f0b0169));
        assertNotNull(view.findViewById(0x7f0b016e));
        assertEquals("volume_levels", RuntimeEnvironment.getApplication().getString(0x7f0600c5));
    }
}
