package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * {@link Fragment} instance that automatically attaches a {@link #component} to itself
 * and retains it between configuration changes/fragment recreation.
 * This {@link Fragment}'s component instance is available via {@link #getComponent()}
 * after {@link #onAttach(Context)} is called.
 */
public class DeviceComponentFragment extends Fragment implements ComponentHolder {

    /**
     * Null until the first onAttach; getComponent throws until then.
     */
    private DeviceInjector component;

    @NonNull
    public static DeviceComponentFragment newInstance(String deviceId) {
        final DeviceComponentFragment fragment = new DeviceComponentFragment();
        final Bundle arguments = new Bundle();
        // Read back under the same key in onAttach. Kept in the arguments so a recreated fragment
        // can rebuild its component.
        arguments.putString("DEVICE_ID_ARG", deviceId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * @throws IllegalStateException if called before {@link #onAttach(Context)}
     */
    @NonNull
    public DeviceInjector getComponent() {
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }

        return component;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The retained instance is attached again after configuration changes. The check keeps the
        // first component and its device id.
        if (component == null) {
            // Throws NullPointerException if no arguments were set, as with the bare constructor.
            final String deviceId = getArguments().getString("DEVICE_ID_ARG");
            component = DeviceInjector.Factory.create(AllConnectApplication.getComponent(), deviceId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance and its component across Activity recreation.
        setRetainInstance(true);
    }

    @Deprecated
    public DeviceComponentFragment() {}

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
