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
     * On detach, the view's onAttached is called first, and then the base detachView runs.
     */
    public void onViewDetached(final V view) {
        onAttachedView(view);
        super.detachView(view);
    }

    protected void reportError(final V view, final Throwable t) {
        if (view != null) {
            view.showError(t);
        }
    }

    @Override
    protected void unbindViewBase(final PlayerView view) {
        onViewAttached((V) view);
    }

    /**
     * Runs the base unbindViewBase and then posts a ScreenEvent with the view's simple class name.
     * Unlike the other helpers, view must not be null here.
     */
    protected void onViewAttached(final V view) {
        super.unbindViewBase(view);
        eventBus.post(new ScreenEvent(view.getClass().getSimpleName()));
    }

    protected void onAttachedView(final V view) {
        if (view != null) {
            view.onAttached();
        }
    }

    protected void onStartView(final V view) {
        if (view != null) {
            view.onStarted();
        }
    }

    protected void onStopView(final V view) {
        if (view != null) {
            view.onStopped();
        }
    }
}
