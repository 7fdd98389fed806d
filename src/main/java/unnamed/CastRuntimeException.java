package unnamed;

/**
 * Unchecked: a call with wrong arguments or before the part it needs was set up.
 */
public class CastRuntimeException extends RuntimeException {
    private final ErrorType error;

    public CastRuntimeException(ErrorType error) {
        this(error, error.getErrorMessage());
    }

    public CastRuntimeException(ErrorType error, String message) {
        super(message);
        this.error = error;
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
