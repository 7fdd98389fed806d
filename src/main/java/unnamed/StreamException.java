package unnamed;

/**
 * A stream request that cannot be served; the resource id holds the text shown to the user.
 */
public class StreamException extends Exception {
    private final int messageResId;

    public StreamException(String message, int messageResId) {
        super(message);
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
