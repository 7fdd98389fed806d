/*
 * Holds a DefaultComponent built from the application component. It is created once in onAttach
 * and kept across configuration changes by retaining the fragment instance, so getComponent works
 * only after the first attach.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

public class ComponentFragment extends Fragment implements ComponentHolder {
    private DefaultComponent component;

    /**
     * Public no-argument constructor that the framework uses to recreate fragments; other code
     * should call newInstance.
     */
    @Deprecated
    public ComponentFragment() {
        super();
    }

    @NonNull
    public static ComponentFragment newInstance() {
        return new ComponentFragment();
    }

    @NonNull
    public DefaultComponent getComponent() {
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
        // The null check lets a retained instance that is attached again keep its existing
        // component instead of building a new one.
        if (component == null) {
            component = DefaultComponent.ComponentFactory.create(AllConnectApplication.getComponent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    @NonNull
    public Object getComponentHolder() {
        return getComponent();
    }
}
