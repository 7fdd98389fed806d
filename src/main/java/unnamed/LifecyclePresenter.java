package unnamed;

import de.greenrobot.event.EventBus;

/**
 * V is erased, so the casts to V only check for LoadableView. A view that is not a LoadableView
 * throws ClassCastException.
 */
public abstract class LifecyclePresenter<V extends LoadableView> extends ConnectedDevicePresenter {

    public LifecyclePresenter(final Device device, final EventBus eventBus) {
        super(device, eventBus);
    }

    @Override
    public void onUnbind(final Object view) {
        onViewDetached((V) view);
    }

    @Override
    protected void onBind(final Object view) {
        onViewAttached((V) view);
    }

    @Override
    public void detachView(final PlayerView view) {
        onViewDetached((V) view);
    }

    /**
     * On detach, the view's list is cleared first, and then the base detach runs.
     */
    public void onViewDetached(final V view) {
        onAttachedView(view);
        super.onViewDetached(view);
    }

    protected void reportError(final V view, final Throwable t) {
        if (view != null) {
            view.onLoadFailed(t);
        }
    }

    @Override
    protected void attachViewBase(final PlayerView view) {
        onViewAttached((V) view);
    }

    /**
     * Runs the base attach and then posts a ScreenEvent with the view's simple class name.
     * Unlike the other helpers, view must not be null here.
     */
    protected void onViewAttached(final V view) {
        super.onViewAttached(view);
        eventBus.post(new ScreenEvent(view.getClass().getSimpleName()));
    }

    protected void onAttachedView(final V view) {
        if (view != null) {
            view.clearItems();
        }
    }

    protected void onStartView(final V view) {
        if (view != null) {
            view.showContent();
        }
    }

    protected void onStopView(final V view) {
        if (view != null) {
            view.hideContent();
        }
    }
}
