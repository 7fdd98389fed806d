/*
 * Builds and retains a FileBrowserInjector for browsing either a DMS source or Dropbox on behalf
 * of one device. The two factory methods store the device id, the source type name and, for DMS,
 * the DMS id in the arguments. onAttach decodes them once, picks createDms or createDropbox by
 * source type, and records the source type for getSourceType(). Because the instance is retained,
 * both the component and the source type survive configuration changes.
 */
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
public class SourceComponentFragment extends Fragment implements ComponentHolder {

    private FileBrowserInjector component;
    /**
     * This is set together with component in onAttach, so it is null until the first attach.
     */
    private MediaSource sourceType;

    @NonNull
    public static SourceComponentFragment newDmsInstance(String deviceId, String dmsId) {
        final SourceComponentFragment fragment = new SourceComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("DEVICE_ID_ARG", deviceId);
        arguments.putString("DMS_ID_ARG", dmsId);
        arguments.putString("SOURCE_TYPE_ARG", MediaSource.DMS.name());
        fragment.setArguments(arguments);

        return fragment;
    }

    @NonNull
    public static SourceComponentFragment newDropboxInstance(String deviceId) {
        final SourceComponentFragment fragment = new SourceComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("DEVICE_ID_ARG", deviceId);
        arguments.putString("SOURCE_TYPE_ARG", MediaSource.DROPBOX.name());
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * @throws IllegalStateException if called before {@link #onAttach(Context)}
     */
    @NonNull
    public FileBrowserInjector getComponent() {
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }

        return component;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (component == null) {
            final String deviceId = getArguments().getString("DEVICE_ID_ARG");
            sourceType = MediaSource.valueOf(getArguments().getString("SOURCE_TYPE_ARG"));
            // Dropbox instances store no DMS id, so this defaults to the empty string, which only
            // the DMS branch ever uses.
            String dmsId = getArguments().getString("DMS_ID_ARG", "");

            // Any source other than DMS or DROPBOX leaves component null, so getComponent() would
            // keep throwing.
            if (MediaSource.DMS == sourceType) {
                component = FileBrowserInjector.Factory.createDms(AllConnectApplication.getComponent(),
                        deviceId, dmsId);
            } else if (MediaSource.DROPBOX == sourceType) {
                component = FileBrowserInjector.Factory.createDropbox(AllConnectApplication.getComponent(), deviceId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps both component and sourceType, so the null check in onAttach skips
        // rebuilding when the fragment reattaches.
        setRetainInstance(true);
    }

    /**
     * This public empty constructor is used when the framework re-creates the fragment, and the
     * arguments bundle restores its state.
     */
    @Deprecated
    public SourceComponentFragment() {
    }

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }

    public MediaSource getSourceType() {
        return sourceType;
    }
}
