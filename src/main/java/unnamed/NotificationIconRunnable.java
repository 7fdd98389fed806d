package unnamed;

import android.app.Notification;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;

/**
 * Gives the compact notification the song's picture, when it has one, and shows it again.
 */
public class NotificationIconRunnable extends NotificationUpdateRunnable {

    public NotificationIconRunnable(MediaService service, Notification notification, MediaInfo mediaInfo) {
        super(service, MediaType2.AUDIO, mediaInfo, notification);
    }
}
