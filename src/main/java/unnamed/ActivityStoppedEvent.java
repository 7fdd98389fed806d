package unnamed;

/**
 * Sticky on the app bus: the screen that showed a device stopped.
 */
public class ActivityStoppedEvent {
    private final String activity;
    private final String deviceId;

    public ActivityStoppedEvent(String activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    public String getActivity() {
        return activity;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
