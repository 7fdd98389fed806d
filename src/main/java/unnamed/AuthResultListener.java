package unnamed;

/**
 * Receives the outcome of a Dropbox sign-in.
 */
public interface AuthResultListener {
}
