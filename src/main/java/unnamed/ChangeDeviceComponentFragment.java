package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * {@link Fragment} instance that automatically attaches a {@link #component} to itself
 * and retains it between configuration changes/fragment recreation.
 * This {@link Fragment}'s component instance is available via {@link #getComponent()}
 * after {@link #onAttach(Activity)} is called.
 */
public class ChangeDeviceComponentFragment extends Fragment implements ComponentHolder {

    /**
     * Null until the first onAttach; getComponent throws until then.
     */
    private ChangeDeviceInjector component;

    @NonNull
    public static ChangeDeviceComponentFragment newInstance(String deviceId) {
        final ChangeDeviceComponentFragment fragment = new ChangeDeviceComponentFragment();
        final Bundle arguments = new Bundle();
        // Read back under the same key in onAttach. Keeping the id in the arguments lets a
        // recreated fragment rebuild its component.
        arguments.putString("CURRENT_DEVICE_ID_ARG", deviceId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * @throws IllegalStateException if called before {@link #onAttach(Activity)}
     */
    @NonNull
    public ChangeDeviceInjector getComponent() {
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }

        return component;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Skipped when the retained instance is attached again, so the device id is read only
        // once. Later changes to the arguments have no effect.
        if (component == null) {
            // Throws NullPointerException if no arguments were set, as with the bare constructor.
            final String deviceId = getArguments().getString("CURRENT_DEVICE_ID_ARG");
            component = ChangeDeviceInjector.Factory.create(AllConnectApplication.getComponent(), deviceId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance and its component across Activity recreation.
        setRetainInstance(true);
    }

    @Deprecated
    public ChangeDeviceComponentFragment() {}

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
