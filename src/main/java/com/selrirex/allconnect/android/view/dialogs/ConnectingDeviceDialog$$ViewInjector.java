/*
 * Binds the cancel button of a ConnectingDeviceDialog's view tree. inject looks up the required
 * cancel view and routes its clicks to the dialog's onCancelClicked. reset has nothing to clear,
 * because the dialog keeps no injected view fields.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

/**
 * View injector for {@link com.selrirex.allconnect.android.view.dialogs.ConnectingDeviceDialog}
 */
public class ConnectingDeviceDialog$$ViewInjector<T extends ConnectingDeviceDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // The last argument only describes this binding, for the error raised when the layout has
        // no cancel view.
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
