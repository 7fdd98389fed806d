package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Holds one view and one tag. attach stores both before onAttach, and detach calls onDetach before
 * clearing the view.
 */
public abstract class BasePresenter<V> {

    private V view;
    private String tag;

    public final void attach(@NonNull V view, @NonNull String tag) {
        this.view = view;
        this.tag = tag;
        onAttach(view);
    }

    protected void onAttach(V view) {}

    public String getTag() {
        return tag;
    }

    public final void detach() {
        // onDetach still sees the view. getView returns null only afterwards.
        onDetach(view);
        this.view = null;
    }

    protected void onDetach(V view) {}

    @Nullable
    protected final V getView() {
        return view;
    }
}
