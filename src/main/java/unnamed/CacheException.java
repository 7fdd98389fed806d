/*
 * A ControlException subtype carrying an ErrorType. Both two-argument constructors pass message
 * and error to the same super constructor.
 */
package unnamed;

public class CacheException extends ControlException {

    public CacheException(ErrorType error) {
        super(error);
    }

    public CacheException(ErrorType error, String message) {
        super(message, error);
    }

    public CacheException(String message, ErrorType error) {
        super(message, error);
    }
}
