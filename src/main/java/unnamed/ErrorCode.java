/*
 * Error kinds with a numeric code and message. INVALID_ARGUMENTS uses code 2, as
 * ErrorCode2.INVALID_ARGUMENTS does, so the code alone does not tell the two enums apart.
 */
package unnamed;

public enum ErrorCode implements ErrorType {
    INVALID_ARGUMENTS(2, "Invalid arguments"),
    FACEBOOK_ERROR(20, "Facebook request failed");

    private final int errorCode;
    private final String errorMessage;

    ErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
