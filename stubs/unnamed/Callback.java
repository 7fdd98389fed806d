package unnamed;

/**
 * Stand-in for the listener of an asynchronous AllPlay SDK request.
 */
public interface Callback {
}
