/*
 * Holds a FullScreenPlayerSubcomponent built for one StreamToken and retains it across
 * configuration changes. newInstance flattens the token into its device id and stream-type name in
 * the arguments. onAttach rebuilds a token with StreamToken.create and passes it to the
 * subcomponent factory, but only when no component exists yet. getComponent() and
 * getComponentHolder() throw IllegalStateException until that first attach.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

/**
 * {@link Fragment} instance that automatically attaches a {@link #component} to itself
 * and retains it between configuration changes/fragment recreation.
 * This {@link Fragment}'s component instance is available via {@link #getComponent()}
 * after {@link #onAttach(Context)} is called.
 */
public class StreamComponentFragment extends Fragment implements ComponentHolder {

    private FullScreenPlayerSubcomponent component;

    @NonNull
    public static StreamComponentFragment newInstance(StreamToken token) {
        final StreamComponentFragment fragment = new StreamComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("DEVICE_ID_ARG", token.getDeviceId());
        // The stream type is kept as its name() string; valueOf in onAttach maps it back, and a
        // missing or unknown name would throw there.
        arguments.putString("STREAM_TYPE_ARG", token.getStreamType().name());
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * @throws IllegalStateException if called before {@link #onAttach(Context)}
     */
    @NonNull
    public FullScreenPlayerSubcomponent getComponent() {
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }

        return component;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This is skipped when the retained instance reattaches, so the existing subcomponent
        // keeps serving.
        if (component == null) {
            final String deviceId = getArguments().getString("DEVICE_ID_ARG");
            StreamToken.StreamType streamType = StreamToken.StreamType.valueOf(getArguments().getString("STREAM_TYPE_ARG"));
            component = FullScreenPlayerSubcomponent.Factory.create(AllConnectApplication.getComponent(), StreamToken.create(deviceId, streamType));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * The framework needs this constructor to re-create the fragment, and the arguments bundle
     * carries the token data.
     */
    @Deprecated
    public StreamComponentFragment() {}

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
