/*
 * The single ErrorType constant for bad arguments, with code 2 and a fixed message.
 */
package unnamed;

public enum CastArgumentError implements ErrorType {
    INVALID_ARGUMENTS;

    @Override
    public int getErrorCode() {
        return 2;
    }

    @Override
    public String getErrorMessage() {
        return "Invalid arguments";
    }
}
