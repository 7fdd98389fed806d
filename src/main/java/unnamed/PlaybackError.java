/*
 * Fixed set of playback failures, each with a numeric code from 100 to 112 and a short English
 * message, exposed through ErrorType. Codes 100 to 109 name a player command that failed. Codes
 * 110 to 112 cover unsupported formats and password checks.
 */
package unnamed;

public enum PlaybackError implements ErrorType {
    LOAD_MEDIA_ERROR(100, "Unable to load media"),
    PLAY_ERROR(101, "Unable to play"),
    PAUSE_ERROR(102, "Unable to pause"),
    STOP_ERROR(103, "Unable to stop"),
    SEEK_ERROR(104, "Unable to seek"),
    SET_VOLUME_ERROR(105, "Unable to set volume"),
    GET_VOLUME_ERROR(106, "Unable to get volume"),
    GET_POSITION_ERROR(107, "Unable to get position"),
    GET_STATUS_ERROR(108, "Unable to get status"),
    MUTE_ERROR(109, "Unable to mute"),
    FORMAT_NOT_SUPPORTED(110, "Media format not supported by device"),
    PASSWORD_REQUIRED(111, "Password required"),
    INVALID_PASSWORD(112, "Invalid password");

    /**
     * Set once per constant and returned as is by getErrorCode; for example, SEEK_ERROR gives 104.
     */
    private final int errorCode;
    private final String errorMessage;

    PlaybackError(int errorCode, String errorMessage) {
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
