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
public class SettingsComponentFragment extends Fragment implements ComponentHolder {

    /**
     * Null until the first onAttach; getComponent throws until then.
     */
    private LocalVideoPlayerInjector component;

    @NonNull
    public static SettingsComponentFragment newInstance() {
        return new SettingsComponentFragment();
    }

    /**
     * @throws IllegalStateException if called before {@link #onAttach(Context)}
     */
    @NonNull
    public LocalVideoPlayerInjector getComponent() {
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }

        return component;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A retained fragment is attached again after each configuration change. The check keeps
        // the component from the first attach.
        if (component == null) {
            component = LocalVideoPlayerInjector.Factory.create(AllConnectApplication.getComponent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the component, across Activity recreation.
        setRetainInstance(true);
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. Create
     * instances through newInstance.
     */
    @Deprecated
    public SettingsComponentFragment() {}

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
