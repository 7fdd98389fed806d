/*
 * Single error type whose code is always 30, with a fixed message.
 */
package unnamed;

public enum ProtocolErrorCode implements ErrorType {
    VERSION_NOT_IMPLEMENTED;

    @Override
    public int getErrorCode() {
        return 30;
    }

    @Override
    public String getErrorMessage() {
        return "Protocol version not implemented";
    }
}
