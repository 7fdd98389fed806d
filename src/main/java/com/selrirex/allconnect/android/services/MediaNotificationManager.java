/*
 * Shows and updates a media-style notification for one media session, and turns taps on its
 * buttons back into transport commands on that session. The constructor derives the notification
 * id from the stream token's hash and prepares one broadcast PendingIntent per button. start()
 * snapshots the session state, registers this receiver and a controller callback the first time,
 * and posts the notification. Playback changes rebuild or cancel it, artwork loads on the main
 * thread and reposts it, and stop() undoes the registration once.
 */
package com.selrirex.allconnect.android.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.NotificationCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;
import com.selrirex.streambels.R;

import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.MediaType2;
import unnamed.ThemeUtils;

/**
 * Keeps track of a notification and updates it automatically for a given
 * MediaSession.
 */
public class MediaNotificationManager extends BroadcastReceiver {
    private final MediaPlayerService service;
    /**
     * Decides which set of buttons is built, and through its hash fixes the notification id.
     */
    private final StreamToken streamToken;
    private final Tracker tracker;
    /**
     * Used as the notification id, as the PendingIntent request code, and as an extra in every
     * button intent. onReceive relies on that extra to ignore intents aimed at another stream's
     * notification.
     */
    private final int notificationId;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Holds the url of the last artwork requested or loaded, paired with its bitmap. The bitmap
     * half is null while a load is in flight, which stops buildNotification from starting the same
     * load again.
     */
    private Pair<String, Bitmap> lastArtwork;

    /**
     * Latest snapshots from the session. start() fills both fields; the callback replaces
     * playbackState only, because onMetadataChanged does nothing.
     */
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;
    private int accentColor;

    private NotificationManager notificationManager;

    /**
     * Built once in the constructor and reused by every rebuilt notification.
     */
    private PendingIntent pausePendingIntent;
    private PendingIntent playPendingIntent;
    private PendingIntent nextPendingIntent;
    private PendingIntent previousPendingIntent;
    private PendingIntent stopPendingIntent;

    /**
     * Guards the started flag: start() registers for the notification's intents once, stop() runs once.
     */
    private final Object lock = new Object();
    private boolean started = false;

    public MediaNotificationManager(MediaPlayerService service, MediaSessionCompat.Token token, StreamToken streamToken)
            throws RemoteException {
        this.service = service;
        this.streamToken = streamToken;
        this.tracker = ((AllConnectApplication)this.service.getApplication()).getTracker();
        // Equal tokens give equal ids, so a new manager for the same device and stream kind
        // replaces that notification instead of adding a second one.
        notificationId = streamToken.hashCode();
        Logger.d("Notification id is %d", notificationId);
        mediaController = new MediaControllerCompat(service, token);
        transportControls = mediaController.getTransportControls();

        if (FeatureFlags.themeColorEnabled) {
            accentColor = ThemeUtils.getThemeColor(service, android.R.attr.colorPrimary, Color.DKGRAY);
        } else {
            accentColor = Color.DKGRAY;
        }

        notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);

        final String pkg = service.getPackageName();
        final Intent pauseIntent = new Intent("com.selrirex.streambels.pause")
                .putExtra("EXTRA_NOTIFICATION_ID", notificationId).setPackage(pkg);
        // The request code is the notification id, so each stream's buttons get PendingIntents of
        // their own. FLAG_CANCEL_CURRENT drops any older PendingIntent with the same action and id
        // before the new one is made.
        pausePendingIntent = PendingIntent.getBroadcast(service, notificationId, pauseIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final Intent playIntent = new Intent("com.selrirex.streambels.play")
                .putExtra("EXTRA_NOTIFICATION_ID", notificationId).setPackage(pkg);
        playPendingIntent = PendingIntent.getBroadcast(service, notificationId, playIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final Intent previousIntent = new Intent("com.selrirex.streambels.prev")
                .putExtra("EXTRA_NOTIFICATION_ID", notificationId).setPackage(pkg);
        previousPendingIntent = PendingIntent.getBroadcast(service, notificationId, previousIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final Intent nextIntent = new Intent("com.selrirex.streambels.next")
                .putExtra("EXTRA_NOTIFICATION_ID", notificationId).setPackage(pkg);
        nextPendingIntent = PendingIntent.getBroadcast(service, notificationId, nextIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final Intent stopIntent = new Intent("com.selrirex.streambels.stop")
                .putExtra("EXTRA_NOTIFICATION_ID", notificationId).setPackage(pkg);
        stopPendingIntent = PendingIntent.getBroadcast(service, notificationId, stopIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancel a notification still showing under this id.
        notificationManager.cancel(notificationId);
    }

    /**
     * Sends an analytics event under the track_notification category. Does nothing when the
     * application returned no tracker.
     */
    private void trackEvent(String eventAction, String eventLabel) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("track_notification")
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .build());
        }
    }

    /**
     * Creates Notification object.
     */
    private Notification buildNotification(MediaMetadataCompat metadata, PlaybackStateCompat playbackState, StreamToken token) {
        // Without both snapshots there is nothing to show. Callers receive null and post nothing.
        if (metadata == null || playbackState == null) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setShowWhen(false);

        // Add media control buttons
        int actionCount = 0;
        // Image streams get previous, next and stop buttons, each only if the session's action
        // bitmask allows it. Other streams always get play/pause first, then optional next and
        // stop. For example, a non-image session allowing only ACTION_STOP yields two actions:
        // play/pause and stop.
        if (StreamToken.StreamType.IMAGE == token.getStreamType()) {
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                builder.addAction(R.drawable.ic_skip_previous_white_24dp, service.getString(R.string.label_previous), previousPendingIntent);
                actionCount++;
            }
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                builder.addAction(R.drawable.ic_skip_next_white_24dp, service.getString(R.string.label_next), nextPendingIntent);
                actionCount++;
            }
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_STOP) != 0) {
                builder.addAction(R.drawable.ic_close_white_24dp, service.getString(R.string.label_stop), stopPendingIntent);
                actionCount++;
            }
        } else {
            addPlayPauseAction(builder);
            actionCount++;
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                builder.addAction(R.drawable.ic_skip_next_white_24dp, service.getString(R.string.label_next), nextPendingIntent);
                actionCount++;
            }
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_STOP) != 0) {
                builder.addAction(R.drawable.ic_close_white_24dp, service.getString(R.string.label_stop), stopPendingIntent);
                actionCount++;
            }
        }

        MediaDescriptionCompat description = metadata.getDescription();
        String artUrl = null;
        Bitmap art = null;
        if (description.getIconUri() != null) {
            // Reuse the cached artwork, else show a default image for the media type
            // and load the artwork later
            artUrl = description.getIconUri().toString();
            if (lastArtwork != null && lastArtwork.first.equals(artUrl)) {
                art = lastArtwork.second;
            }
            if (art == null) {
                // The genre key is expected to hold a MediaType2 constant name. valueOf throws if
                // it is missing or not such a name.
                MediaType2 mediaType2 = MediaType2.valueOf(metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                int iconId;
                switch (mediaType2) {
                    case AUDIO:
                        iconId = R.drawable.default_album_art;
                        break;
                    case VIDEO:
                        iconId = R.drawable.default_videos;
                        break;
                    case IMAGE:
                        iconId = R.drawable.default_photo;
                        break;
                    default:
                        iconId = R.mipmap.allconnect_app_logo;
                        break;
                }
                art = BitmapFactory.decodeResource(service.getResources(), iconId);
            } else {
                // Cached artwork is used as it is, so clearing artUrl keeps a new load from
                // starting below.
                artUrl = null;
            }
            // A recycled bitmap cannot be drawn, so in that case the notification goes without a
            // large icon.
            if (art.isRecycled()) {
                art = null;
            }
        }

        // Fills the array with one index per added action, at most {0, 1, 2}: the first three
        // added actions are shown in the compact view.
        int[] actionsIndices = new int[Math.min(3, actionCount)];
        for (int i = 0, actionIndex = 0; i < actionsIndices.length; i++, actionIndex++) {
            actionsIndices[i] = actionIndex;
        }

        String subtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);

        // The session token ties the compact controls to the session. The notification is ongoing
        // only while playing, and every stream notification shares one group.
        builder.setStyle(new NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(actionsIndices)
                        .setMediaSession(mediaController.getSessionToken())
        )
                .setColor(accentColor)
                .setSmallIcon(R.drawable.notification_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent())
                .setContentTitle(description.getTitle())
                .setContentText(service.getString(R.string.streaming_to) + " " + subtitle)
                .setLargeIcon(art)
                .setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING)
                .setGroup("GROUP_KEY_STREAMS");

        // Starts a load only for a url that is neither cached nor already loading. The
        // notification built now shows the placeholder until the load reposts it.
        if (artUrl != null && (lastArtwork == null || !artUrl.equals(lastArtwork.first))) {
            loadArtwork(artUrl, builder);
        }

        return builder.build();
    }

    /**
     * Chooses pause while playing and play in any other state. It reads the playbackState field
     * rather than a parameter, so that field must be set before this is called.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = service.getString(R.string.label_pause);
            icon = R.drawable.ic_pause_white_24dp;
            intent = pausePendingIntent;
        } else {
            label = service.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = playPendingIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * Marks the url as in flight, then asks Picasso for the bitmap. On success it reposts the same
     * builder, with the new large icon, under the same id, provided the current metadata still
     * points at that url.
     */
    private void loadArtwork(final String artworkUri, final NotificationCompat.Builder builder) {
        // Picasso has to be used in UI thread only
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Recording the url before the load starts lets later rebuilds treat it as pending
                // instead of requesting it again.
                lastArtwork = new Pair<String, Bitmap>(artworkUri, null);
                Picasso.with(service).load(artworkUri).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (metadata.getDescription() != null && metadata.getDescription().getIconUri() == null) {
                            // artwork is not a part of metadata anymore
                            return;
                        }
                        // Only bitmaps smaller than 10000000 bytes are put into the notification
                        boolean isTooBig;
                        // getAllocationByteCount is available from KitKat on; older versions fall
                        // back to getByteCount.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            isTooBig = bitmap.getAllocationByteCount() < 10000000;
                        } else {
                            isTooBig = bitmap.getByteCount() < 10000000;
                        }
                        if (isTooBig) {
                            // Checks that the stored metadata still names this url, so a late load
                            // for earlier media does not overwrite newer content.
                            if (metadata != null && metadata.getDescription() != null && artworkUri.equals(metadata.getDescription().getIconUri().toString())) {
                                if (!bitmap.isRecycled()) {
                                    builder.setLargeIcon(bitmap);
                                    lastArtwork = new Pair<String, Bitmap>(artworkUri, bitmap);
                                }
                                // Reposts even when the bitmap was recycled. The rebuilt
                                // notification then keeps whichever icon the builder already had.
                                notificationManager.notify(notificationId, builder.build());
                            }
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
        });
    }

    /**
     * Scans up to 200 running services for MediaPlayerService and returns true only if it is
     * already in the foreground. start() uses this to choose between a plain notify and entering
     * the foreground.
     */
    private boolean isServiceRunning(MediaPlayerService service) {
        ActivityManager manager = (ActivityManager)service.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(200)) {
            if (serviceInfo.service.getClassName().equals(MediaPlayerService.class.getCanonicalName())) {
                if (serviceInfo.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the PendingIntent that opens the devices screen
     */
    private PendingIntent createContentIntent() {
        Intent openUI = DevicesActivity.createIntent(service);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP reuses the devices screen if it is already on top. FLAG_UPDATE_CURRENT
        // refreshes an existing PendingIntent for this request code rather than creating another.
        return PendingIntent.getActivity(service, notificationId, openUI,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every manager registers for the same actions, so the id extra picks out the one manager
        // whose notification was tapped. An intent with no id extra reads as 0.
        if (intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0) != notificationId) {
            return;
        }
        switch (action) {
            case "com.selrirex.streambels.pause":
                Logger.d("Pause action from notification");
                // Pause and play share one analytics action and are told apart by the label.
                trackEvent("action_play_pause", action);
                transportControls.pause();
                break;
            case "com.selrirex.streambels.play":
                Logger.d("Play action from notification");
                trackEvent("action_play_pause", action);
                transportControls.play();
                break;
            case "com.selrirex.streambels.next":
                Logger.d("Next action from notification");
                trackEvent("action_next_clicked", action);
                transportControls.skipToNext();
                break;
            case "com.selrirex.streambels.prev":
                Logger.d("Previous action from notification");
                trackEvent("action_previous_clicked", action);
                transportControls.skipToPrevious();
                break;
            case "com.selrirex.streambels.stop":
                trackEvent("action_stop_streaming", action);
                transportControls.stop();
                break;
            default:
                Logger.w("Unknown intent ignored. Action=%s", action);
                break;
        }
    }

    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    // A callback whose state code is unchanged is dropped before any rebuild, even
                    // if the allowed actions in the new state differ.
                    if (playbackState != null && playbackState.getState() == state.getState()) {
                        Logger.d("duplicate state");
                        return;
                    }
                    playbackState = state;
                    // Stopped or no state removes the notification. Any other state rebuilds it
                    // from the stored metadata, which is the snapshot taken in start().
                    if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED ||
                            playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
                        Logger.d("cancel notification");
                        notificationManager.cancel(notificationId);
                    } else {
                        Logger.d("createNotification()");
                        final Notification notification = buildNotification(metadata, playbackState, streamToken);
                        if (notification != null) {
                            notificationManager.notify(notificationId, notification);
                        }
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    // A destroyed session ends listening. stop() returns at once if already
                    // stopped, so a later explicit stop() does nothing.
                    stop();
                }
            };

    /**
     * Starts listening
     */
    public void start() {
        // Only the first start() after construction, or after the last stop(), registers the
        // receiver and the callback. Later calls just refresh the snapshots and repost.
        boolean first = false;
        synchronized (lock) {
            if (!started) {
                started = true;
                first = true;
            }
        }
        metadata = mediaController.getMetadata();
        playbackState = mediaController.getPlaybackState();

        // Register a BroadcastReceiver for Intents coming from the Notification,
        // letting us know when the user asked to play/pause/etc.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrirex.streambels.next");
        filter.addAction("com.selrirex.streambels.pause");
        filter.addAction("com.selrirex.streambels.play");
        filter.addAction("com.selrirex.streambels.prev");
        filter.addAction("com.selrirex.streambels.stop");
        if (first) {
            service.registerReceiver(this, filter);
            mediaController.registerCallback(controllerCallback);
        }
        Notification notification = buildNotification(metadata, playbackState, streamToken);
        if (notification != null) {
            // If the service is already in the foreground, a plain notify updates the
            // notification; otherwise the service is asked to enter the foreground with it.
            if (isServiceRunning(service)) {
                notificationManager.notify(notificationId, notification);
            } else {
                service.startForegroundNotification(notificationId, notification);
            }
        }
    }

    /**
     * Stops listening
     */
    public void stop() {
        // Flipping started under the lock lets stop() run its body once per start, whether the
        // callback or a caller triggers it.
        synchronized (lock) {
            if (started) {
                started = false;
            } else {
                return;
            }
        }

        mediaController.unregisterCallback(controllerCallback);
        try {
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Logger.e("Failed to unregister receiver, %s, started=%s", e.getMessage(), started);
        }
        // If the service's foreground notification is this one, the service is told to exit the
        // foreground instead of this manager cancelling the notification itself.
        if (service.getNotificationId() != notificationId) {
            notificationManager.cancel(notificationId);
        } else {
            service.exitForeground();
        }
    }

}
