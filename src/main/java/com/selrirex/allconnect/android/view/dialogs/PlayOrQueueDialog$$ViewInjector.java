/*
 * Wires the two buttons of a PlayOrQueueDialog. inject finds the required play and queue views and
 * sends their clicks to onPlayClicked and onQueueClicked, each through its own debouncing
 * listener. reset is empty because the dialog holds no injected fields.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.streambels.R;

/**
 * View injector for {@link com.selrirex.allconnect.android.view.dialogs.PlayOrQueueDialog}
 */
public class PlayOrQueueDialog$$ViewInjector<T extends PlayOrQueueDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view = finder.findRequiredView(source, R.id.play_shared_media, "method 'onPlayClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayClicked();
            }
        });

        // The same local is reused for the second button; the first listener is already attached
        // to its own view.
        view = finder.findRequiredView(source, R.id.queue_shared_media, "method 'onQueueClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQueueClicked();
            }
        });
    }

    @Override
    public void reset(T target) {
        //Nothing to do.
    }
}
