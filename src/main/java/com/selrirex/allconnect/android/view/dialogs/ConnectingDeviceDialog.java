/*
 * Shows a blocking progress dialog while a device connects, with a message that names the device
 * and a cancel button. newInstance packs the device name and id into the fragment arguments.
 * onAttach reads them back and casts the host activity to CancelListener, so the activity must
 * implement it. onCreateView fills in the message and starts the loading indicator, and onPause
 * hides it again. Cancelling dismisses the dialog and reports the device id to the listener.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrirex.streambels.R;

import unnamed.LoadingIndicator;

public class ConnectingDeviceDialog extends DialogFragment {
    private String deviceName;
    private String deviceId;
    private CancelListener listener;

    /**
     * Create a new instance of the dialog.
     */
    public static ConnectingDeviceDialog newInstance(String deviceName, String deviceId) {
        // The values travel in the arguments bundle, so they come back with the fragment when it
        // is recreated.
        Bundle args = new Bundle();
        args.putString("DEVICE_NAME_ARG", deviceName);
        args.putString("DEVICE_ID_ARG", deviceId);

        ConnectingDeviceDialog fragment = new ConnectingDeviceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This throws ClassCastException if the host activity does not implement CancelListener.
        listener = (CancelListener) activity;

        Bundle args = getArguments();
        if (args != null) {
            deviceName = args.getString("DEVICE_NAME_ARG");
            deviceId = args.getString("DEVICE_ID_ARG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside the window leave the dialog open, so the cancel button is the path that
        // notifies the listener.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_blocking_ui, container, false);
        ButterKnife.inject(this, view);

        TextView message = ButterKnife.findById(view, R.id.parse_url);
        // The device name fills the placeholder of the connecting message; it is null if the
        // fragment was given no arguments.
        message.setText(String.format(getString(R.string.conneting_device), deviceName));
        LoadingIndicator.showLoadingView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        LoadingIndicator.hide(getView());
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        // Dismisses first, then passes the id read in onAttach to the listener.
        dismiss();
        listener.onConnectingCancelled(deviceId);
    }

    /**
     * Listener interface for the fragment
     */
    public interface CancelListener {

        /**
         * The user has clicked on the cancel button.
         */
        void onConnectingCancelled(String deviceId);
    }
}
