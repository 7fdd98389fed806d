package unnamed;

import de.greenrobot.event.EventBus;

/**
 * Put on the bus of a stream that was handed over to another device: as soon as it sees the
 * stream's queue state it closes that stream, so the old device stops.
 */
public class MediaListener {
    private final EventBus bus;

    public MediaListener(EventBus bus) {
        this.bus = bus;
    }

    public void onEventMainThread(VolumeController queueState) {
        bus.unregister(this);
        Logger.debug("Closing stream %s after its handover", queueState.getToken());
        bus.post(new CloseEvent(bus));
    }
}
