/*
 * Shows a countdown while a disconnect is pending and closes itself when the countdown runs out.
 * Its arguments carry a start timestamp and a delay in milliseconds; onAttach reads them and takes
 * the host activity as CancelListener. onCreateView works out the whole seconds left and
 * subscribes an Rx interval that rewrites the message each second and dismisses the dialog on
 * completion. onDismiss unsubscribes that timer. The cancel button dismisses the dialog and calls
 * onCancel.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrirex.streambels.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import unnamed.Logger;

public class DisconnectingDialog extends DialogFragment {

    private long timestamp;
    private long delayMillis;
    private CancelListener listener;

    private Subscription subscription;

    /**
     * The framework uses this public no-argument constructor to recreate the fragment.
     */
    @Deprecated
    public DisconnectingDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This throws ClassCastException unless the host activity implements CancelListener.
        listener = (CancelListener) activity;

        Bundle args = getArguments();
        if (args != null) {
            // Both values stay 0 when no arguments were set.
            timestamp = args.getLong("TIMESTAMP_ARG");
            delayMillis = args.getLong("DELAY_ARG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside the window does not close the countdown.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_disconnecting, container, false);
        ButterKnife.inject(this, view);

        // The deadline is timestamp plus delay, and the time left is truncated to whole seconds.
        // For example, timestamp 10000, delay 5000 and now 12300 give (15000 - 12300) / 1000 = 2.
        // If the deadline passed less than a second ago this gives 0; further past it is negative.
        long diff = timestamp + delayMillis;
        long currTime = System.currentTimeMillis();
        long delayInSeconds = (diff - currTime) / 1000L;

        Logger.debug("Timestamp %d, delay %d, currTime %d, diff %d", timestamp, delayMillis, currTime, delayInSeconds);

        // With 2 seconds left, the timer emits 0, 1, 2 at once and then every second, keeps
        // delayInSeconds + 1 ticks and shows 2, 1, 0 before completing. A negative value gives
        // take(0), which completes at once and closes the dialog. Ticks are delivered on the main
        // thread so they can touch the TextView.
        final TextView message = ButterKnife.findById(view, R.id.parse_url);

        // Ticks once per second and shows the remaining seconds; dismisses the dialog when done.
        subscription = Observable
                .interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .take((int) Math.max(0L, delayInSeconds + 1L))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(val -> message.setText(getString(R.string.disconnecting_device, delayInSeconds - val)),
                        e -> Logger.error(e, "Error in timer"),
                        () -> dismiss());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the timer on every dismissal path (cancel button, countdown completion or any
        // other dismiss) so no tick updates the view afterwards. subscription is still null if the
        // dialog is dismissed before its view is created.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        super.onDismiss(dialog);
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        // The dismissal unsubscribes the timer through onDismiss, and then the listener is told.
        dismiss();
        listener.onCancel();
    }

    /**
     * Listener interface for the fragment
     */
    public interface CancelListener {

        /**
         * The user has clicked on the cancel button.
         */
        void onCancel();
    }
}
