/*
 * Shows one of two messages, picked by a Wi-Fi status passed in as an ordinal, plus buttons that
 * open the system Wi-Fi settings or close the panel. The host is cast to the listener in onAttach,
 * so the close button reports to it.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrirex.allconnect.android.view.utils.WifiStateReceiver;
import com.selrirex.streambels.R;

import unnamed.WifiRequirement;

/**
 * Says why discovery needs Wi-Fi and opens the system's Wi-Fi settings. The host activity must
 * implement WifiStateReceiver.WifiStateListener; it is told when the panel is closed.
 */
public class WifiSettingsFragment extends Fragment {
    private static final String STATUS_ARG = "STATUS_ARG";
    private static final String MODE_ARG = "MODE_ARG";

    private WifiStateReceiver.WifiStateListener listener;

    /**
     * statusOrdinal is a WifiRequirement.Status ordinal, turned back into the enum with values()
     * in onCreateView; an out-of-range value throws there.
     */
    public static WifiSettingsFragment newInstance(int statusOrdinal, int mode) {
        WifiSettingsFragment fragment = new WifiSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(STATUS_ARG, statusOrdinal);
        args.putInt(MODE_ARG, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement WifiStateListener fails here with a ClassCastException.
        listener = (WifiStateReceiver.WifiStateListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wifi_settings, container, false);

        WifiRequirement.Status status = WifiRequirement.Status.values()[getArguments().getInt(STATUS_ARG)];
        TextView text = (TextView) root.findViewById(R.id.wifi_settings_text);
        // WIFI_NOT_ENABLED gets its own text; every other status shows the not-connected message.
        text.setText(status == WifiRequirement.Status.WIFI_NOT_ENABLED ? R.string.wifi_not_enabled : R.string.wifi_not_connected);
        root.findViewById(R.id.wifi_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings screen over the app; this panel stays until it
                // is closed.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        root.findViewById(R.id.wifi_settings_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onWifiSettingsClosed();
            }
        });
        return root;
    }
}
