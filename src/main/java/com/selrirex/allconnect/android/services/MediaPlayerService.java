/*
 * Runs load and remove requests for media players in a background service. The static helpers pack
 * an action code, a queue position and a StreamToken into an Intent. onStartCommand forwards each
 * Intent as a Message to MessageHandler on a background HandlerThread, where dispatchAction picks
 * handleLoad or handleRemove; these look up the StreamController for the token in the injected
 * players map. Idle stopping runs through timeoutHandler on the main thread: a remove or a
 * StreamRemovedEvent schedules a stop five minutes later, and a new start command or load cancels
 * it. onDestroy unloads and releases every player and ends the background looper.
 */
package com.selrirex.allconnect.android.services;

import de.greenrobot.event.EventBus;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Inject;

import unnamed.FeatureFlags;
import unnamed.IdleStopTaskFactory;
import unnamed.Logger;
import unnamed.StreamController;
import unnamed.StreamRemovedEvent;

/**
 * The service which handles loading/removing of media.
 */
public class MediaPlayerService extends Service
{
    /**
     * Interface for classes which want to inject the MediaPlayerService
     */
    public interface ServiceInjector
    {
        public MediaPlayerService inject(MediaPlayerService target);
    }
    
    // Actions which can be sent to the service
    private static final int ACTION_LOAD_ARG = 0;
    private static final int ACTION_REMOVE_ARG = 1;

    // Intent extra keys
    private static final String ACTION_ARG = "ACTION_ARG";
    private static final String QUEUE_POSITION_ARG = "QUEUE_POSITION_ARG";
    private static final String STREAM_TOKEN_ARG = "STREAM_TOKEN_ARG";

    /**
     * Set in onCreate on the main thread and also read from the background thread, so volatile
     * makes those writes visible there.
     */
    private volatile Handler timeoutHandler;
    private volatile Looper backgroundLooper;
    private volatile MessageHandler messageHandler;

    /**
     * Map from stream token to its controller. This class removes entries only in onEvent;
     * releasePlayers releases controllers without removing them.
     */
    @Inject
    public Map<StreamToken, StreamController> players;
    @Inject
    public EventBus eventBus;

    /**
     * The pending stop runnable, or null when none is scheduled. It is kept so that a later
     * schedule or cancel can remove exactly this callback from timeoutHandler.
     */
    private Runnable idleStopTask;
    /**
     * Stays -1 until startForegroundNotification stores the id passed to startForeground.
     */
    private int notificationId = -1;

    /**
     * Loads media into mobile device media player.
     *
     * @param context       The context.
     * @param queuePosition The position of media in the queue.
     * @param token         The StreamToken.
     */
    public static void loadMedia(Context context, int queuePosition,
                                 StreamToken token)
    {
        // Starting the service only delivers the Intent to onStartCommand, which queues it for the
        // background thread, so the load happens after this method returns.
        Intent loadMedia = new Intent(context, MediaPlayerService.class);
        loadMedia.putExtra(ACTION_ARG, ACTION_LOAD_ARG);
        loadMedia.putExtra(QUEUE_POSITION_ARG, queuePosition);
        loadMedia.putExtra(STREAM_TOKEN_ARG, token);
        context.startService(loadMedia);
    }

    /**
     * Removes the specific media from mobile device media player.
     *
     * @param context       The context.
     * @param queuePosition The position of media in the queue.
     * @param token         The StreamToken.
     */
    public static void removeMedia(Context context, int queuePosition,
                                   StreamToken token)
    {
        Intent removeMedia = new Intent(context, MediaPlayerService.class);
        removeMedia.putExtra(ACTION_ARG, ACTION_REMOVE_ARG);
        removeMedia.putExtra(QUEUE_POSITION_ARG, queuePosition);
        removeMedia.putExtra(STREAM_TOKEN_ARG, token);
        context.startService(removeMedia);
    }
    
    /**
     * Runs on the background thread. It unloads the player but keeps it in players, then posts
     * scheduleIdleStop to timeoutHandler so the stop timer is set on the main thread, the same
     * thread where onStartCommand cancels it. A RemoteException from unload is only logged, and
     * the stop is still scheduled.
     */
    private void handleRemove(Intent intent, int startId)
    {
        StreamToken token = intent.getParcelableExtra(STREAM_TOKEN_ARG);
        // Defaults to -1 when the extra is absent; the position appears only in the error log.
        int queuePosition = intent.getIntExtra(QUEUE_POSITION_ARG, -1);

        // Check that the token isn't null
        if (token != null) {
            // If no controller is mapped to the token, nothing is unloaded and no stop is
            // scheduled.
            StreamController controller = players.get(token);
            if (controller != null) {
                try {
                    controller.getPlayer(this).unload();
                } catch (RemoteException e) {
                    Logger.debug(e.toString());
                }

                timeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scheduleIdleStop();
                    }
                });
            }
        } else {
            Logger.error("Something went wrong when trying to remove media" +
                    " from position %d in stream%s",
                queuePosition, token);
        }
    }
    
    /**
     * Runs on the background thread. A null token is only logged; a token with no controller still
     * cancels the idle stop but loads nothing.
     */
    private void handleLoad(Intent intent, int startId)
    {
        StreamToken token = intent.getParcelableExtra(STREAM_TOKEN_ARG);
        int queuePosition = intent.getIntExtra(QUEUE_POSITION_ARG, -1);

        // Check that the token isn't null
        if (token != null) {
            Logger.debug("token=%s", token);
            // Unlike handleRemove, a load never schedules an idle stop; it cancels any stop that an
            // earlier remove posted.
            timeoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelIdleStop();
                }
            });
            StreamController controller = players.get(token);
            if (controller != null) {
                try {
                    controller.getPlayer(this).load();
                } catch (RemoteException e){
                    Logger.error(e.toString());
                }

            }
        } else {
            Logger.error("Something went wrong when trying to load media" +
                    " from position %d to stream %s",
                queuePosition, token);
        }
    }
    
    /**
     * Stops the given service.
     */
    public static void stopFromService(MediaPlayerService service) {
        service.stopSelfNow();
    }

    /**
     * Replaces any pending stop with a new one, so repeated removes restart the countdown instead
     * of stacking callbacks. 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private void scheduleIdleStop() {
        if (idleStopTask != null) {
            this.timeoutHandler.removeCallbacks(idleStopTask);
        }

        idleStopTask = IdleStopTaskFactory.create(this);
        this.timeoutHandler.postDelayed(idleStopTask, 5 * 60 * 1000);
    }

    /**
     * Does nothing when no stop is pending. Otherwise it removes the stop and clears the field, so
     * the next scheduleIdleStop starts fresh.
     */
    private void cancelIdleStop() {
        if (idleStopTask != null) {
            this.timeoutHandler.removeCallbacks(idleStopTask);
            idleStopTask = null;
        }
    }

    /**
     * Loads the player that comes first in the iteration order of the map's values. exitForeground
     * checks that players is not empty before calling this, because toArray()[0] on an empty array
     * would throw ArrayIndexOutOfBoundsException.
     */
    private void loadFirstPlayer() {
        StreamController controller = (StreamController) players.values().toArray()[0];
        try {
            controller.getPlayer(this).load();
        } catch (RemoteException e) {
            Logger.error(e.toString());
        }
    }
    
    private void stopSelfNow()
    {
        stopSelf();
    }

    /**
     * Moves this service to the foreground with the given notification.
     *
     * @param notificationId    The notification ID.
     * @param notification      The notification.
     */
    public void startForegroundNotification(int notificationId,
                                            Notification notification)
    {
        // Stored so that getNotificationId can report which notification keeps the service in the
        // foreground.
        this.notificationId = notificationId;
        startForeground(notificationId, notification);
    }
    
    /**
     * Runs on MessageHandler's thread, one start request at a time, in the order onStartCommand
     * queued them.
     */
    protected void dispatchAction(Intent intent, int startId)
    {
        switch (intent.getIntExtra(ACTION_ARG, -1)) {
            case ACTION_LOAD_ARG:
                handleLoad(intent, startId);
                break;
            case ACTION_REMOVE_ARG:
                handleRemove(intent, startId);
                break;
            default:
                int action = intent.getIntExtra(ACTION_ARG, -1);
                Logger.error("Action %d, is not supported", action);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use through loadMedia and removeMedia is supported; binding throws.
        throw new UnsupportedOperationException("Not implemented");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        HandlerThread backgroundThread
            = new HandlerThread("MediaPlayerServiceBackground");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        backgroundThread.start();
        backgroundLooper = backgroundThread.getLooper();
        messageHandler = new MessageHandler(backgroundLooper);

        // new Handler() binds to the looper of the calling thread, here the main thread, so
        // idle-stop runnables run there.
        this.timeoutHandler = new Handler();

        // Injection fills players and eventBus. It must come before register, which reads
        // eventBus.
        AllConnectApplication.getComponent().inject(this);

        eventBus.register(this);
    }
    
    @Override
    public void onDestroy() {
        // releasePlayers also quits the background looper. After that, any pending stop or posted
        // scheduling runnable is dropped so none runs after destruction, and stopForeground(true)
        // also removes the notification.
        releasePlayers();
        timeoutHandler.removeCallbacksAndMessages(null);
        stopForeground(true);

        super.onDestroy();
    }

    /**
     * EventBus delivers StreamRemovedEvent here after the registration in onCreate. Unlike
     * handleRemove, this drops the controller from players, and it calls scheduleIdleStop directly
     * even when the token was not mapped.
     */
    public void onEvent(StreamRemovedEvent event) {
        StreamController controller = players.remove(event.getStreamToken());
        if (controller != null) {
            try {
                controller.getPlayer(this).unload();
            } catch (RemoteException e) {
                Logger.debug(e.toString());
            }
        }

        scheduleIdleStop();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startId travels in arg1 and the Intent in obj; MessageHandler reads both back for
        // dispatchAction.
        Message message = messageHandler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;

        // The cancel runs on the main thread before the request is queued, so a pending stop
        // cannot end the service while the request waits.
        cancelIdleStop();

        messageHandler.sendMessage(message);

        // If the process is killed, the system does not recreate the service to redeliver Intents,
        // so requests still in flight are lost.
        return START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void releasePlayers() {
        // Unregistering first means no StreamRemovedEvent can change players while the loop below
        // iterates it.
        eventBus.unregister(this);

        for (StreamController controller : players.values()) {
            try {
                controller.getPlayer(this).unload();
            } catch (RemoteException e) {
                Logger.debug(e.toString());
            } finally {
                // Runs in finally, so each controller is released even when its unload throws.
                controller.release(true);
            }
        }

        // quitSafely, available from API 18, still runs messages that are already due; quit
        // discards all pending messages. FeatureFlags picks between them.
        if (FeatureFlags.quitSafelySupported) {
            backgroundLooper.quitSafely();
        } else {
            backgroundLooper.quit();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops the service when the app's task is removed, for example swiped away from recents.
        stopSelf();
    }

    public int getNotificationId() {
        return this.notificationId;
    }

    /**
     * Leaves the foreground and removes the notification, then loads the first player if any
     * remain.
     */
    public void exitForeground() {
        stopForeground(true);

        if (!players.isEmpty()) {
            loadFirstPlayer();
        }
    }

    /**
     * Bound to the background looper, so each request handled here runs off the main thread.
     */
    final class MessageHandler extends Handler
    {
        public MessageHandler(Looper looper)
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            dispatchAction((Intent) msg.obj, msg.arg1);
        }
    }
}
