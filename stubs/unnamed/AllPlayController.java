package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Stand-in for the old AllPlay SDK's controller: whether AllPlay discovery is on, and the address a
 * speaker reads shared media from (here the media's own URL: the stand-in speakers fetch nothing).
 */
public class AllPlayController {
    private static AllPlayController instance;
    private boolean enabled = true;

    public static synchronized AllPlayController getInstance() {
        if (instance == null) {
            instance = new AllPlayController();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String shareMedia(MediaInfo mediaInfo) throws VolumeException {
        if (mediaInfo == null || mediaInfo.getUrl() == null) {
            throw new VolumeException("Nothing to share");
        }
        return mediaInfo.getUrl();
    }
}
