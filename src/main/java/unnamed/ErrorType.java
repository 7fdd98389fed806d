package unnamed;

/**
 * An error kind carried by ControlException, CacheException and CastRuntimeException.
 */
public interface ErrorType {
    int getErrorCode();

    String getErrorMessage();
}
