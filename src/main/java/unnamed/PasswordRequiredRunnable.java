/*
 * A FormatNotSupportedRunnable fixed to the PASSWORD_REQUIRED playback error for the given
 * service.
 */
package unnamed;

import com.selrirex.streambels.MediaService;

public class PasswordRequiredRunnable extends FormatNotSupportedRunnable {

    public PasswordRequiredRunnable(MediaService service) {
        super(service, PlaybackError.PASSWORD_REQUIRED);
    }
}
