/*
 * A checked exception carrying only a message. getErrorMessage returns that same message.
 */
package unnamed;

public class DeviceDisconnectedException extends Exception {

    public DeviceDisconnectedException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
