/*
 * An exception naming which Wi-Fi condition failed; its message is the Status constant's name,
 * such as WIFI_NOT_CONNECTED.
 */
package unnamed;

/**
 * Discovery needs Wi-Fi switched on and connected.
 */
public class WifiRequirement extends Exception {

    public enum Status {
        WIFI_NOT_ENABLED,
        WIFI_NOT_CONNECTED
    }

    private final Status state;

    public WifiRequirement(Status state) {
        super(state.name());
        this.state = state;
    }

    public Status getState() {
        return state;
    }
}
