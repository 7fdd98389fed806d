package unnamed;

import de.greenrobot.event.EventBus;

/**
 * Posted on a local stream's bus when the device it plays for disconnects.
 */
public class BatterySaverAction {
    private final EventBus stream;

    public BatterySaverAction(EventBus stream) {
        this.stream = stream;
    }
}
