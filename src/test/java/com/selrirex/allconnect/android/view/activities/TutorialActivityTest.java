/*
 * Opens TutorialActivity for the APP tutorial. Once the main looper has run, it checks that the
 * pager has one page per entry of app_tutorial_images and that the action bar shows the app
 * tutorial title.
 */
package com.selrirex.allconnect.android.view.activities;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.selrirex.streambels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TutorialPresenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void attachingThePresenterFillsThePagerWithTheTutorialsPages() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class,
                TutorialActivity.createIntent(RuntimeEnvironment.getApplication(), TutorialPresenter.TutorialType.APP)).setup().get();
        // The pager is filled after setup returns, so the pending main-looper work runs first.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_pager);
        // The expected count is read from the same typed array, so adding an image to the array
        // needs no test change.
        assertEquals(activity.getResources().obtainTypedArray(R.array.app_tutorial_images).length(), pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.app_tutorial_title), activity.getSupportActionBar().getTitle().toString());
    }
}
