package unnamed;

/**
 * Unchecked: a call got an argument it cannot use (null, or a device of another type).
 */
public class ArgumentException extends CastRuntimeException {

    public ArgumentException(ErrorType error) {
        super(error);
    }

    public ArgumentException(ErrorType error, String message) {
        super(error, message);
    }
}
