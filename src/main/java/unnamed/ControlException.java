/*
 * Checked exception carrying an ErrorType. The one-argument constructor takes its message from
 * that type, or null when the type is null. wrap builds a CacheException for an error and attaches
 * the throwable as its cause.
 */
package unnamed;

/**
 * A failed command to a device or service.
 */
public class ControlException extends Exception {
    private final ErrorType error;

    public ControlException(ErrorType error) {
        this(error != null ? error.getErrorMessage() : null, error);
    }

    public ControlException(String message, ErrorType error) {
        super(message);
        this.error = error;
    }

    public static CacheException wrap(Throwable cause, ErrorType error) {
        CacheException e = new CacheException(error);
        e.initCause(cause);
        return e;
    }

    public ErrorType getError() {
        return error;
    }

    public ErrorType getErrorCode() {
        return error;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
