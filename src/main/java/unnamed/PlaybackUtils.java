package unnamed;

import com.selrirex.streambels.MediaService;

public class PlaybackUtils {

    /**
     * True when the phone's player holds nothing it can resume: no service, no status yet, or stopped.
     */
    public static boolean needsReload() {
        MediaService service = MediaService.getInstance();
        return service == null || service.getMediaStatus() == null
                || service.getMediaStatus().getState() == PlaybackState.STOPPED;
    }
}
