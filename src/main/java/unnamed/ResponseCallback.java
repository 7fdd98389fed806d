package unnamed;

/**
 * Outcome of a command sent to a TV receiver.
 */
public interface ResponseCallback {

    void onSuccess();

    void onError(int errorCode, String status);
}
