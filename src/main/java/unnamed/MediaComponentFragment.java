/*
 * Builds and retains a MediaComponent for one device and media type, from either a Facebook or a
 * local source. A factory method packs the device id, the media type name and the source name
 * (plus a token for Facebook) into the arguments bundle. onAttach reads them back and calls the
 * matching MediaComponentFactory method once, and setRetainInstance keeps that component across
 * configuration changes. Callers reach it through getComponent() or getComponentHolder(), which
 * throw until onAttach has produced one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * {@link Fragment} instance that automatically attaches a {@link #component} to itself
 * and retains it between configuration changes/fragment recreation.
 * This {@link Fragment}'s component instance is available via {@link #getComponent()}
 * after {@link #onAttach(Context)} is called.
 */
public class MediaComponentFragment extends Fragment implements ComponentHolder {

    private MediaComponent component;

    @NonNull
    public static MediaComponentFragment newFacebookInstance(String deviceId, MediaType2 mediaType, String facebookToken) {
        final MediaComponentFragment fragment = new MediaComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("DEVICE_ID_ARG", deviceId);
        // Enums are stored as name() strings and turned back with valueOf in onAttach, so a media
        // type stored by its name comes back as the same constant.
        arguments.putString("MEDIA_TYPE_ARG", mediaType.name());
        arguments.putString("SOURCE_TYPE_ARG", MediaSource.FACEBOOK.name());
        arguments.putString("FACEBOOK_TOKEN_ARG", facebookToken);
        fragment.setArguments(arguments);

        return fragment;
    }

    @NonNull
    public static MediaComponentFragment newLocalInstance(String deviceId, MediaType2 mediaType) {
        final MediaComponentFragment fragment = new MediaComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("DEVICE_ID_ARG", deviceId);
        arguments.putString("MEDIA_TYPE_ARG", mediaType.name());
        arguments.putString("SOURCE_TYPE_ARG", MediaSource.LOCAL.name());
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * @throws IllegalStateException if called before {@link #onAttach(Context)}
     */
    @NonNull
    public MediaComponent getComponent() {
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }

        return component;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Because of this null check, a retained fragment that reattaches after rotation keeps its
        // existing component instead of building another.
        if (component == null) {
            String deviceId = getArguments().getString("DEVICE_ID_ARG");
            MediaType2 mediaType = MediaType2.valueOf(getArguments().getString("MEDIA_TYPE_ARG"));
            MediaSource sourceType = MediaSource.valueOf(getArguments().getString("SOURCE_TYPE_ARG"));
            if (MediaSource.FACEBOOK == sourceType) {
                // A Facebook instance with a missing or empty token leaves component null, so
                // getComponent() keeps throwing IllegalStateException.
                String facebookToken = getArguments().getString("FACEBOOK_TOKEN_ARG", "");
                if (!TextUtils.isEmpty(facebookToken)) {
                    component = MediaComponent.MediaComponentFactory.createFacebook(AllConnectApplication.getComponent(),
                            deviceId, mediaType, facebookToken);
                }
            } else {
                component = MediaComponent.MediaComponentFactory.createLocal(AllConnectApplication.getComponent(),
                        deviceId, mediaType);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what keeps the component field alive between activity
        // recreations.
        setRetainInstance(true);
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, and state comes
     * back only through the arguments bundle, so the static factories must be used to create
     * instances.
     */
    @Deprecated
    public MediaComponentFragment() {}

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
