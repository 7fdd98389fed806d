/*
 * Error kinds for setup and device state, numbered 1 to 5 in declaration order. Code 2 and its
 * message match ErrorCode.INVALID_ARGUMENTS, so a handler comparing only codes treats both alike.
 */
package unnamed;

public enum ErrorCode2 implements ErrorType {
    NOT_INITIALIZED(1, "Not initialized"),
    INVALID_ARGUMENTS(2, "Invalid arguments"),
    NOT_INITIALIZED_FOR_DEVICE_TYPE(3, "Not initialized for this device type"),
    AUTHENTICATION_REQUIRED(4, "Authentication required"),
    NO_DEVICE_CONNECTED(5, "No device connected");

    private final int errorCode;
    private final String errorMessage;

    ErrorCode2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
