package unnamed;

/**
 * A failed action: the UPnP error code of a SOAP fault, or -1 when the device could not be
 * reached or answered nonsense.
 */
public class UpnpError extends Exception {

    private final int errorCode;

    public UpnpError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return getMessage();
    }
}
