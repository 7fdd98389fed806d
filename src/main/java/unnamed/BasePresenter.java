package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Holds one view and one tag. attach stores both before onAttach, and detach calls onDetach before
 * clearing the view. The hooks chain: onAttach, onBind, takeView, attachView on the way in, and
 * onDetach, onUnbind, dropView, detachView on the way out.
 */
public abstract class BasePresenter<V> {

    private V view;
    private String tag;

    public final void attach(@NonNull V view, @NonNull String tag) {
        this.view = view;
        this.tag = tag;
        onAttach(view);
    }

    protected void onAttach(V view) {
        onBind(view);
    }

    protected void onBind(Object view) {
        takeView(view);
    }

    protected void takeView(Object view) {
        attachView(view);
    }

    protected void attachView(Object view) {}

    public String getTag() {
        return tag;
    }

    public final void detach() {
        // onDetach still sees the view. getView returns null only afterwards.
        onDetach(view);
        this.view = null;
    }

    protected void onDetach(V view) {
        onUnbind(view);
    }

    protected void onUnbind(Object view) {
        dropView(view);
    }

    protected void dropView(Object view) {
        detachView(view);
    }

    protected void detachView(Object view) {}

    @Nullable
    protected final V getView() {
        return view;
    }
}
