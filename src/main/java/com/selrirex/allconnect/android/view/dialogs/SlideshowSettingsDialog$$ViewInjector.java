/*
 * Binds the seek bar and seconds label of SlideshowSettingsDialog from the inflated settings view,
 * and routes clicks on the start button to onStartClicked. reset clears the two field references
 * but leaves the click listener on the view.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

/**
 * View injector for {@link com.selrirex.allconnect.android.view.dialogs.SlideshowSettingsDialog}
 */
public class SlideshowSettingsDialog$$ViewInjector<T extends SlideshowSettingsDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // Both lookups fail with an error naming the field if the view is absent or has another
        // type. The layout must therefore contain both ids with these widget classes.
        target.intervalSelector = (SeekBar) finder.castView(
                (View) finder.findRequiredView(source, R.id.speed_selector, "field 'intervalSelector'"), R.id.speed_selector,
                "field 'intervalSelector'");
        target.secondsTextView = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.seconds_textview, "field 'secondsTextView'"),
                R.id.seconds_textview, "field 'secondsTextView'");

        // The start button is bound only for its click and is not stored on the dialog.
        View view = finder.findRequiredView(source, R.id.start_slideshow, "method 'onStartClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStartClicked();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.intervalSelector = null;
        target.secondsTextView = null;
    }
}
