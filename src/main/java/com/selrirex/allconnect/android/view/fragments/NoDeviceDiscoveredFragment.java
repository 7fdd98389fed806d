/*
 * Shows the empty state used when no device has been found. It displays formatted text and a
 * refresh button that passes the request on to the host activity. The host must implement
 * RefreshListener, or onAttach throws.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrirex.streambels.R;

public class NoDeviceDiscoveredFragment extends Fragment {
    public interface RefreshListener {
        void onRefreshRequested();
    }

    private final IntentFilter networkFilter = new IntentFilter();

    private RefreshListener listener;

    public static NoDeviceDiscoveredFragment newInstance() {
        return new NoDeviceDiscoveredFragment();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host that does not implement RefreshListener fails here with a ClassCastException
            // whose message starts with the context's string form.
            listener = (RefreshListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @OnClick(R.id.refresh_button)
    public void onClickRefresh(View view) {
        // listener is set in onAttach and never cleared, so it refers to the activity that last
        // attached this fragment.
        listener.onRefreshRequested();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_no_device_discovered, container, false);
        // Binding here attaches the refresh button's debounced click listener.
        ButterKnife.inject(this, root);

        TextView font = ButterKnife.findById(root, R.id.no_device_discovered_text);
        // The string resource is parsed as HTML so its markup shows as styled text.
        font.setText(Html.fromHtml(getString(R.string.no_device_discovered)));

        return root;
    }
}
