/*
 * Like a component-holding fragment but parameterized by a tutorial type. newInstance stores the
 * type's enum name in the arguments, and onAttach reads it back to build a TypedComponent once
 * from the application component. The instance is retained across configuration changes, and
 * getComponent throws until the first attach.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

public class TypedComponentFragment extends Fragment implements ComponentHolder {
    private TypedComponent component;

    @Deprecated
    public TypedComponentFragment() {
        super();
    }

    @NonNull
    public static TypedComponentFragment newInstance(TutorialPresenter.TutorialType type) {
        final TypedComponentFragment fragment = new TypedComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("TYPE_ARG", type.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    public TypedComponent getComponent() {
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. " +
                    "Please move your call after Activity.onStart() has been called " +
                    "or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }
        return component;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (component == null) {
            // The fragment must be created through newInstance: without arguments getArguments is
            // null, and a stored name that matches no TutorialType makes valueOf throw
            // IllegalArgumentException.
            final TutorialPresenter.TutorialType type = TutorialPresenter.TutorialType.valueOf(getArguments().getString("TYPE_ARG"));
            component = TypedComponent.TypedComponentFactory.create(AllConnectApplication.getComponent(), type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps the built component, so the null check in onAttach skips
        // rebuilding it after a configuration change.
        setRetainInstance(true);
    }

    @Override
    @NonNull
    public Object getComponentHolder() {
        return getComponent();
    }
}
