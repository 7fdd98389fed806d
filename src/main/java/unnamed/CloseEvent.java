package unnamed;

import de.greenrobot.event.EventBus;

/**
 * Closes the stream whose bus it is posted on.
 */
public class CloseEvent {
    private final EventBus bus;

    public CloseEvent(EventBus bus) {
        this.bus = bus;
    }

    public EventBus getBus() {
        return bus;
    }
}
