/*
 * A fragment without a view, built by newInstance with a device id in its arguments. onAttach
 * builds the AuthSession from the application component and that id. setRetainInstance keeps this
 * instance, and so the session, when the host activity is recreated.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Headless retained fragment that keeps the feed's session across configuration changes.
 */
public class XFeatureComponentFragment extends Fragment {

    private static final String DEVICE_ID_ARG = "DEVICE_ID_ARG";

    private AuthSession session;

    @NonNull
    public static XFeatureComponentFragment newInstance(String deviceId) {
        XFeatureComponentFragment fragment = new XFeatureComponentFragment();
        Bundle args = new Bundle();
        args.putString(DEVICE_ID_ARG, deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    public AuthSession getSession() {
        // Asking for the session before the first onAttach throws rather than returning null.
        if (session == null) {
            throw new IllegalStateException("onAttach has not been called yet");
        }
        return session;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained fragment is attached again after each recreation; the null check keeps the
        // first session instead of building another.
        if (session == null) {
            session = new AuthSession(AllConnectApplication.getComponent(), getArguments().getString(DEVICE_ID_ARG));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what lets the session outlive configuration changes; arguments
        // alone would rebuild it.
        setRetainInstance(true);
    }
}
