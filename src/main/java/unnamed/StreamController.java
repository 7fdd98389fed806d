/*
 * Drives one stream through a subclass that talks to the device: changeMedia, play, pause, seek,
 * setVolume and onRelease form the device side, while this base keeps the queue, relays commands
 * and mirrors state into an Android MediaSession. Media session and notification buttons become
 * events on the stream bus and come back through the same onEventMainThread handlers as in-app
 * commands. init must run after construction to register and announce the stream; release runs
 * once, unregisters and announces the end. takeOverSession moves a Session to a controller on
 * another device.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaNotificationManager;
import com.selrirex.allconnect.android.services.MediaPlayerService;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Plays the queue of one stream token on one device. Commands arrive as events on the stream's own
 * bus; the queue state (VolumeController) and the last PlaybackStatus are posted sticky on it.
 */
public abstract class StreamController {

    /**
     * The transport controls of the media session and the notification.
     */
    public interface MediaCallback {
        void onPlay();

        void onPause();

        void onStop();

        void onSeekTo(long pos);

        void onSkipToNext();

        void onSkipToPrevious();

        /**
         * The id is used as a queue index, not as a media id.
         */
        void onSkipToQueueItem(long id);

        void onPlayFromMediaId(String mediaId, Bundle extras);

        void onPlayFromSearch(String query, Bundle extras);

        void onCustomAction(String action, Bundle extras);
    }

    /**
     * The media session of the stream; active while media is loaded on the device.
     */
    public static class Session {
        /**
         * The controller whose context, token and callback the session uses; takeOverSession
         * changes it.
         */
        private StreamController owner;
        /**
         * Created on the first activation; release frees it and sets it to null.
         */
        private MediaSession mediaSession;
        /**
         * Created by Player.load and kept across unload; takeOverSession detaches it.
         */
        private MediaNotificationManager notificationManager;
        /**
         * Kept even while no MediaSession exists, so takeOverSession can apply it again.
         */
        private boolean active;

        public boolean isActive() {
            return active;
        }

        void setActive(boolean active) {
            this.active = active;
            // Deactivating before any activation only records the flag; after release, a new
            // activation builds a fresh MediaSession.
            if (mediaSession == null && active) {
                mediaSession = new MediaSession(owner.context, "AllConnect-" + owner.streamToken);
                mediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            }
            if (mediaSession != null) {
                // The queue moves on from the device's threads too: the transport controls stay on the main thread.
                mediaSession.setCallback(new MediaSessionCallbackAdapter(owner.mediaCallback), new Handler(Looper.getMainLooper()));
                mediaSession.setActive(active);
            }
        }

        void update(MediaInfo mediaInfo, PlaybackState state, long position) {
            // Updates that come before the first activation are dropped.
            if (mediaSession == null) {
                return;
            }
            // publishStatus passes null here, which keeps the metadata set when the item was
            // loaded and changes only the state and position.
            if (mediaInfo != null) {
                MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_TITLE, mediaInfo.getTitle())
                        .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, mediaInfo.getTitle())
                        .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, owner.device.getDeviceName())
                        .putString(MediaMetadata.METADATA_KEY_GENRE, mediaInfo.getMediaType().name());
                if (!TextUtils.isEmpty(mediaInfo.getThumbnailUrl())) {
                    metadata.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, mediaInfo.getThumbnailUrl());
                }
                mediaSession.setMetadata(metadata.build());
            }
            // The same actions are advertised in every state.
            long actions = android.media.session.PlaybackState.ACTION_PLAY | android.media.session.PlaybackState.ACTION_PAUSE
                    | android.media.session.PlaybackState.ACTION_STOP | android.media.session.PlaybackState.ACTION_SEEK_TO
                    | android.media.session.PlaybackState.ACTION_SKIP_TO_NEXT | android.media.session.PlaybackState.ACTION_SKIP_TO_PREVIOUS;
            mediaSession.setPlaybackState(new android.media.session.PlaybackState.Builder()
                    .setActions(actions)
                    .setState(toSessionState(state), position, 1.0f)
                    .build());
        }

        /**
         * Leaves owner set, so the object can be activated again.
         */
        void release() {
            if (notificationManager != null) {
                notificationManager.stop();
                notificationManager = null;
            }
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
            active = false;
        }
    }

    /**
     * The session as the MediaPlayerService sees it: load shows the notification, unload hides it.
     */
    public class Player {
        private final Context serviceContext;

        Player(Context serviceContext) {
            this.serviceContext = serviceContext;
        }

        public void load() throws RemoteException {
            // Reads the controller's session at call time; after takeOverSession that is a fresh
            // Session with no MediaSession, so this returns early.
            Session s = session;
            // Only a MediaPlayerService context can host the notification.
            if (s == null || s.mediaSession == null || !(serviceContext instanceof MediaPlayerService)) {
                return;
            }
            // The manager is built once per session and restarted by later loads.
            if (s.notificationManager == null) {
                MediaSessionCompat.Token token = MediaSessionCompat.fromMediaSession(serviceContext, s.mediaSession).getSessionToken();
                // The compat wrapper puts an empty callback on the session: the stream's goes back.
                s.mediaSession.setCallback(new MediaSessionCallbackAdapter(s.owner.mediaCallback), new Handler(Looper.getMainLooper()));
                s.notificationManager = new MediaNotificationManager((MediaPlayerService) serviceContext, token, streamToken);
            }
            s.notificationManager.start();
        }

        public void unload() throws RemoteException {
            Session s = session;
            // The manager is kept, so the next load starts the same one again.
            if (s != null && s.notificationManager != null) {
                s.notificationManager.stop();
            }
        }
    }

    protected final Device2 device;
    protected final StreamToken streamToken;
    /**
     * The controller registers on this bus in init and leaves it in release.
     */
    protected final EventBus eventBus;
    /**
     * The app-wide bus, which hears the stream start, change and end.
     */
    protected final EventBus appEventBus;
    protected final Context context;
    /**
     * Replaced by takeOverSession; in the second constructor it stays null until that call.
     */
    protected Session session;
    protected final VolumeController queueState;
    /**
     * Set by the first release, so later calls return at once.
     */
    private boolean released = false;

    /**
     * Commands become events on the stream bus so they reach the main-thread handlers below, just
     * as in-app commands do; onStop posts a CloseEvent, which releases the stream together with
     * its session.
     */
    private final MediaCallback mediaCallback = new MediaCallback() {
        @Override
        public void onPlay() {
            eventBus.post(new PlayEvent());
        }

        @Override
        public void onPause() {
            eventBus.post(new PauseEvent());
        }

        @Override
        public void onStop() {
            eventBus.post(new CloseEvent(eventBus));
        }

        @Override
        public void onSeekTo(long pos) {
            eventBus.post(new SeekEvent(pos));
        }

        @Override
        public void onSkipToNext() {
            eventBus.post(new NextEvent(true));
        }

        @Override
        public void onSkipToPrevious() {
            eventBus.post(new PreviousEvent(true));
        }

        @Override
        public void onSkipToQueueItem(long id) {
            try {
                // Goes straight to playMedia; an index outside the queue throws
                // IllegalArgumentException.
                seekTo((int) id, 0);
            } catch (DeviceDisconnectedException e) {
                onDeviceLost();
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
        }
    };

    public StreamController(Device2 device, StreamToken streamToken, EventBus eventBus, EventBus appEventBus, Context context) {
        this.device = device;
        this.streamToken = streamToken;
        this.eventBus = eventBus;
        this.appEventBus = appEventBus;
        this.context = context;
        // A new session owned by this controller; it stays inactive until playMedia.
        this.session = new Session();
        this.session.owner = this;
        this.queueState = new VolumeController(streamToken);
    }

    /**
     * Takes over the queue and the media session of the stream that played on another device.
     */
    public StreamController(Device2 device, StreamToken streamToken, EventBus eventBus, StreamController parent) {
        this.device = device;
        this.streamToken = streamToken;
        this.eventBus = eventBus;
        this.appEventBus = parent.appEventBus;
        this.context = parent.context;
        // Built from the parent's queue state.
        this.queueState = new VolumeController(streamToken, parent.queueState);
        // session is still null here, so takeOverSession releases nothing that belongs to this
        // controller.
        takeOverSession(parent.getSession());
    }

    private static int toSessionState(PlaybackState state) {
        // No state maps to STATE_NONE; STOPPED and any state not listed map to STATE_STOPPED.
        if (state == null) {
            return android.media.session.PlaybackState.STATE_NONE;
        }
        switch (state) {
            case PLAYING:
                return android.media.session.PlaybackState.STATE_PLAYING;
            case PAUSED:
                return android.media.session.PlaybackState.STATE_PAUSED;
            case BUFFERING:
                return android.media.session.PlaybackState.STATE_BUFFERING;
            case ERROR:
                return android.media.session.PlaybackState.STATE_ERROR;
            default:
                return android.media.session.PlaybackState.STATE_STOPPED;
        }
    }

    public void init() {
        // EventBus throws on a second register, so the guard makes a repeated init harmless.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Sticky, so views that subscribe later still get the queue at once.
        publishQueue(0);
        appEventBus.post(new StreamStartEvent(streamToken));
        appEventBus.post(new StreamChangedEvent(streamToken));
    }

    protected EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Returns the same stream bus as getEventBus, for outside callers.
     */
    public EventBus getPlaybackServices() {
        return eventBus;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }

    public Device2 getDevice() {
        return device;
    }

    protected MediaInfo getCurrentMediaInfo() {
        return queueState.getCurrentMedia();
    }

    /**
     * The index of the current item in the queue, -1 before anything played.
     */
    protected int getCurrentPosition() {
        return queueState.getCurrentPosition();
    }

    protected int getMediaCount() {
        return queueState.getQueue().size();
    }

    public int getQueueSize() {
        return queueState.getQueue().size();
    }

    /**
     * The action codes in use are 0 from init and setQueue, 1 from enqueue, 2 from playMedia and
     * moves, 3 from removals and clearing, 4 for shuffle, 5 for repeat and 6 for errors.
     * postSticky replaces the previous sticky queue state and delivers it to current subscribers.
     */
    private void publishQueue(int lastAction) {
        queueState.setLastAction(lastAction);
        eventBus.postSticky(queueState);
    }

    /**
     * Appends without changing the index or starting playback.
     */
    public void enqueue(MediaInfo mediaInfo) {
        queueState.getQueue().add(mediaInfo);
        publishQueue(1);
    }

    public void enqueueAll(List<MediaInfo> mediaInfos) {
        queueState.getQueue().addAll(mediaInfos);
        publishQueue(1);
    }

    public void setQueue(List<MediaInfo> mediaInfos, int index) {
        queueState.getQueue().clear();
        queueState.getQueue().addAll(mediaInfos);
        // Nothing starts playing here; playMedia checks the index when it runs.
        queueState.setIndex(index);
        publishQueue(0);
    }

    /**
     * Plays the queue item at the index from the given position (ms).
     */
    public void seekTo(int index, long position) throws DeviceDisconnectedException {
        playMedia(index, position);
    }

    protected void playMedia(int index, long position) throws DeviceDisconnectedException {
        // The index is checked before the device, so a bad index throws even while disconnected;
        // e.g. with 3 items, index 3 throws.
        if (index < 0 || index >= queueState.getQueue().size()) {
            throw new IllegalArgumentException("No queue item at " + index);
        }
        if (!device.isConnected()) {
            throw new DeviceDisconnectedException(String.format("Device [%s] is not connected", device.getDeviceId()));
        }
        // The index and the cleared error are published with action 2 before changeMedia, so views
        // show the new item while it loads.
        queueState.setIndex(index);
        queueState.setPlaybackError(null);
        publishQueue(2);
        MediaInfo mediaInfo = queueState.getCurrentMedia();
        Logger.debug("playMedia(index=%d, position=%d, media=%s)", index, position, mediaInfo.getTitle());
        // On failure, the index already points at the new item and onError publishes the error
        // with it; on success, the session turns active and shows BUFFERING at the start position.
        if (changeMedia(mediaInfo, index, position)) {
            session.setActive(true);
            session.update(mediaInfo, PlaybackState.BUFFERING, position);
            MediaPlayerService.loadMedia(context, index, streamToken);
        } else {
            onError(PlaybackError.LOAD_MEDIA_ERROR);
        }
    }

    private void playNext(boolean userAction) {
        // userAction goes to findIndex, which returns -1 when nothing follows.
        int next = queueState.findIndex(userAction);
        if (next == -1) {
            // Past the last item the stream stops: the session and the players show it, as at its end.
            PlaybackStatus last = eventBus.getStickyEvent(PlaybackStatus.class);
            if (last != null) {
                publishStatus(new PlaybackStatus(last.getMediaId(), last.getProgress(), last.getDuration(),
                        last.getVolume(), PlaybackState.STOPPED, last.isMuted()));
            }
            // false keeps the media session, so the stopped state stays visible.
            stopStream(false);
            return;
        }
        try {
            playMedia(next, 0);
        } catch (DeviceDisconnectedException e) {
            // A lost device releases the stream but keeps its media session.
            onDeviceLost();
        }
    }

    private void playPrevious() {
        int previous = queueState.findPreviousIndex();
        // With no earlier item, nothing changes.
        if (previous == -1) {
            return;
        }
        try {
            playMedia(previous, 0);
        } catch (DeviceDisconnectedException e) {
            onDeviceLost();
        }
    }

    private void publishStatus(PlaybackStatus status) {
        // A null status is ignored; the state goes to the queue state, the sticky status and the
        // session, whose metadata stays as it was.
        if (status != null) {
            queueState.setPlaybackState(status.getState());
            eventBus.postSticky(status);
            session.update(null, status.getState(), status.getProgress());
        }
    }

    /**
     * All four status hooks only publish the status.
     */
    protected void onPlaying(PlaybackStatus status) {
        publishStatus(status);
    }

    protected void onPaused(PlaybackStatus status) {
        publishStatus(status);
    }

    protected void onProgress(PlaybackStatus status) {
        publishStatus(status);
    }

    protected void onStateChanged(PlaybackStatus status) {
        publishStatus(status);
    }

    /**
     * The current item played to its end: the queue moves on by its rules.
     */
    protected void onCompleted(PlaybackStatus status) {
        publishStatus(status);
        // false marks an automatic move, unlike a user's skip.
        playNext(false);
    }

    protected void onError(PlaybackError error) {
        Logger.error("Playback error %s on %s", error, streamToken);
        // Playback is not stopped; the error stays in the queue state until the next playMedia
        // clears it.
        queueState.setPlaybackError(error);
        publishQueue(6);
    }

    protected void onDeviceLost() {
        Logger.warn("Device of %s lost", streamToken);
        // false: the media session is not released.
        release(false);
    }

    protected void onStreamStopped() {
        // Only the session turns inactive; the queue and the bus registration stay.
        session.setActive(false);
    }

    /**
     * Returns false when the device could not take the item, which playMedia reports as
     * LOAD_MEDIA_ERROR.
     */
    protected abstract boolean changeMedia(MediaInfo mediaInfo, int playIndex, long startPosition);

    /**
     * Stops the device; endSession also ends the media session.
     */
    protected void stopStream(boolean endSession) {
        if (endSession) {
            session.setActive(false);
        }
        // Nothing is removed from MediaPlayerService when no item is current.
        if (getCurrentMediaInfo() != null) {
            MediaPlayerService.removeMedia(context, getCurrentPosition(), streamToken);
        }
    }

    protected abstract void pause();

    protected abstract void play();

    /**
     * Plays a timed slideshow, one item per interval.
     */
    protected void play(int intervalMs) {
        // Stored before play so that the subclass's play can read the interval.
        queueState.setInterval(intervalMs);
        play();
    }

    protected abstract void seek(long pos);

    protected abstract void setVolume(int volume);

    protected abstract void onRelease();

    public Session getSession() {
        return session;
    }

    public void takeOverSession(Session s) {
        // A different session of its own is released first; the same session passed again is kept.
        if (session != null && session != s) {
            session.release();
        }
        MediaNotificationManager manager = s.notificationManager;
        s.notificationManager = null;
        // The previous owner gets a fresh empty Session, so its Player and its release no longer
        // touch the moved one. E.g. moving A's session to B leaves A with an inactive Session that
        // has no MediaSession, and gives B A's MediaSession.
        if (s.owner != null && s.owner != this) {
            s.owner.session = new Session();
            s.owner.session.owner = s.owner;
        }
        s.owner = this;
        session = s;
        // Stopped once the session has its new owner: leaving the foreground reloads the first
        // stream's player, which must not start this notification again.
        if (manager != null) {
            manager.stop();
        }
        // Applying the flag again binds the MediaSession callback to this controller's
        // mediaCallback.
        if (s.mediaSession != null) {
            s.setActive(s.active);
        }
    }

    public Player getPlayer(Context serviceContext) throws RemoteException {
        // A new Player on each call; every one reads the current session.
        return new Player(serviceContext);
    }

    /**
     * Stops and frees the stream; the app bus learns that the token is gone.
     */
    public void release(boolean endSession) {
        // Runs once; later calls return at once, even with a different endSession.
        if (released) {
            return;
        }
        released = true;
        // The finally block runs the cleanup and the app bus notices even if stopStream throws.
        try {
            stopStream(endSession);
        } finally {
            onRelease();
            // Unregistered so that no later command reaches a released stream.
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
            if (endSession) {
                session.release();
            }
            appEventBus.post(new StreamUnavailableEvent(streamToken));
            appEventBus.post(new StreamStopEvent(streamToken));
            appEventBus.post(new StreamRemovedEvent(streamToken));
        }
    }

    public void onEventMainThread(PlayEvent event) {
        // An interval above zero starts a timed slideshow; zero or less plays normally.
        if (event.getInterval() > 0) {
            play(event.getInterval());
        } else {
            play();
        }
    }

    public void onEventMainThread(PauseEvent event) {
        pause();
    }

    public void onEventMainThread(NextEvent event) {
        playNext(event.isUserAction());
    }

    public void onEventMainThread(PreviousEvent event) {
        playPrevious();
    }

    public void onEventMainThread(SeekEvent event) {
        // Negative positions become 0, e.g. -500 seeks to 0.
        seek(Math.max(0, event.getPosition()));
    }

    public void onEventMainThread(SetVolumeEvent event) {
        setVolume(event.getVolume());
    }

    public void onEventMainThread(ShuffleEvent event) {
        queueState.setShuffleMode(!queueState.getShuffleMode());
        publishQueue(4);
    }

    public void onEventMainThread(RepeatEvent event) {
        // Repeat mode cycles 0, 1, 2, 0; e.g. 2 becomes (2 + 1) % 3 = 0.
        queueState.setRepeatMode((queueState.getRepeatMode() + 1) % 3);
        publishQueue(5);
    }

    public void onEventMainThread(PlaybackFinishedEvent event) {
        playNext(event.isUserAction());
    }

    public void onEventMainThread(ClearQueueEvent event) {
        // The device is stopped while the current item is still known, before the queue empties;
        // release then ends the session and frees the stream.
        stopStream(true);
        queueState.getQueue().clear();
        queueState.setIndex(-1);
        publishQueue(3);
        release(true);
    }

    /**
     * Removing the playing item plays the one that takes its place; the last one ends the stream.
     */
    public void onEventMainThread(QueueItemSwipedEvent event) {
        int position = event.getPosition();
        List<MediaInfo> queue = queueState.getQueue();
        if (position < 0 || position >= queue.size()) {
            return;
        }
        // current is read before the removal. E.g. with [a, b, c, d] and c current at 2: removing
        // 0 leaves c at index 1; removing 2 plays d, now at 2; removing 3 leaves the index at 2.
        int current = queueState.getCurrentPosition();
        queue.remove(position);
        // Removing the only item ends the stream together with its session.
        if (queue.isEmpty()) {
            queueState.setIndex(-1);
            publishQueue(3);
            release(true);
            return;
        }
        if (position < current) {
            queueState.setIndex(current - 1);
        } else if (position == current) {
            // Clamped for the last item: with 4 items and current 3, removing 3 gives min(3, 2) =
            // 2.
            int next = Math.min(position, queue.size() - 1);
            queueState.setIndex(next);
            try {
                playMedia(next, 0);
            } catch (DeviceDisconnectedException e) {
                onDeviceLost();
            }
        }
        // The queue state is one object: its reports reach the views after this handler, all
        // with the last action set, so the removal is told last.
        publishQueue(3);
    }

    /**
     * A dragged item keeps playing if it is the current one; the index follows it.
     */
    public void onEventMainThread(QueueItemMovedEvent event) {
        List<MediaInfo> queue = queueState.getQueue();
        int from = event.getFrom();
        int to = event.getTo();
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
            return;
        }
        int current = queueState.getCurrentPosition();
        // The index follows the current item. E.g. [a, b, c, d] with b current at 1: moving 0 to 2
        // gives [b, c, a, d] and index 0; moving 3 to 0 gives [d, a, b, c] and index 2.
        queue.add(to, queue.remove(from));
        if (current == from) {
            queueState.setIndex(to);
        } else if (from < current && to >= current) {
            queueState.setIndex(current - 1);
        } else if (from > current && to <= current) {
            queueState.setIndex(current + 1);
        }
        publishQueue(2);
    }

    public void onEventMainThread(CloseEvent event) {
        // Also posted by the media session's stop; it ends the session too.
        release(true);
    }
}
