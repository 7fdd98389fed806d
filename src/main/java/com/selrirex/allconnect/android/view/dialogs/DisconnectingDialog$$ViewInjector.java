/*
 * Connects the cancel button of a DisconnectingDialog. inject finds the required cancel view and
 * forwards each click to the dialog's onCancelClicked through a debouncing listener. reset is
 * empty, since no view references are stored on the dialog.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

/**
 * View injector for {@link com.selrirex.allconnect.android.view.dialogs.DisconnectingDialog}
 */
public class DisconnectingDialog$$ViewInjector<T extends DisconnectingDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // The description string is used only in the error raised when the cancel view is missing
        // from the layout.
        View view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClicked();
            }
        });
    }

    @Override
    public void reset(T target) {
        //Nothing to do.
    }
}
