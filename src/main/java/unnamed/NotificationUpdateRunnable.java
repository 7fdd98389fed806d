/*
 * Posts a media notification again through the system NotificationManager under id 1, which
 * replaces any notification already shown with that id. For audio items that have a thumbnail, it
 * first decodes that thumbnail into the notification's large icon.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;

/**
 * Shows the rebuilt media notification again, with the song's picture when it has one.
 */
public class NotificationUpdateRunnable implements Runnable {
    private final MediaService service;
    private final MediaType2 mediaType;
    private final MediaInfo mediaInfo;
    private final Notification notification;

    public NotificationUpdateRunnable(MediaService service, MediaType2 mediaType, MediaInfo mediaInfo, Notification notification) {
        this.service = service;
        this.mediaType = mediaType;
        this.mediaInfo = mediaInfo;
        this.notification = notification;
    }

    @Override
    public void run() {
        if (mediaType == MediaType2.AUDIO && mediaInfo.getThumbnailUrl() != null) {
            // The thumbnail URL is read as a local file path. decodeFile returns null when the
            // file can't be decoded, and the notification then has no large icon.
            notification.largeIcon = BitmapFactory.decodeFile(mediaInfo.getThumbnailUrl());
        }
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
}
