/*
 * Builds a Runnable that, each time it runs, stops the given MediaPlayerService through
 * MediaPlayerService.stopFromService.
 */
package unnamed;

import com.selrirex.allconnect.android.services.MediaPlayerService;

/**
 * The task that stops an idle MediaPlayerService.
 */
public final class IdleStopTaskFactory {

    private IdleStopTaskFactory() {
    }

    public static Runnable create(final MediaPlayerService service) {
        return new Runnable() {
            @Override
            public void run() {
                MediaPlayerService.stopFromService(service);
            }
        };
    }
}
