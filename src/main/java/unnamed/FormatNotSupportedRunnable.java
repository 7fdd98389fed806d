/*
 * Shows a playback error's message as a short toast, using the service's application context. A
 * Toast needs a thread with a Looper, so post this Runnable to one, such as the main thread.
 */
package unnamed;

import android.widget.Toast;

import com.selrirex.streambels.MediaService;

public class FormatNotSupportedRunnable implements Runnable {
    private final MediaService service;
    private final PlaybackError error;

    public FormatNotSupportedRunnable(MediaService service, PlaybackError error) {
        this.service = service;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(service.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
