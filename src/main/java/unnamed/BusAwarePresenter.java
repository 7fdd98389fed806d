/*
 * Registers the presenter on the EventBus while a BusAwareView is bound and forwards each
 * DeviceEvent's device info to that view on the main thread. The isRegistered checks stop a second
 * bind from registering twice, and stop an unbind without a bind from unregistering.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class BusAwarePresenter extends BasePresenter  {

    private final EventBus eventBus;

    public BusAwarePresenter(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void onUnbind(final Object view) {
        unbindView((BusAwareView) view);
    }

    @Override
    protected void onBind(final Object view) {
        bindView((BusAwareView) view);
    }

    protected void bindView(final BusAwareView view) {
        super.onBind(view);

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void unbindView(final BusAwareView view) {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        super.onUnbind(view);
    }

    /**
     * EventBus delivers DeviceEvents here on the main thread because of the method name. Events
     * that arrive with no bound view are dropped.
     */
    public void onEventMainThread(final DeviceEvent event) {
        final BusAwareView view = (BusAwareView) getView();

        if (view != null) {
            view.showDeviceInfo(event.getDeviceInfo());
        }
    }
}
