package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;

/**
 * Gives the compact notification the song's picture, when it has one, and shows it again.
 */
public class NotificationIconRunnable implements Runnable {
    private final MediaService service;
    private final Notification notification;
    private final MediaInfo mediaInfo;

    public NotificationIconRunnable(MediaService service, Notification notification, MediaInfo mediaInfo) {
        this.service = service;
        this.notification = notification;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void run() {
        if (mediaInfo.getThumbnailUrl() != null) {
            notification.largeIcon = BitmapFactory.decodeFile(mediaInfo.getThumbnailUrl());
        }
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
}
