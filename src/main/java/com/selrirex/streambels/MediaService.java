/*
 * Runs audio, video and image playback for the app as a long-lived started service. It keeps one
 * queue and one current index per media type, and sends each load to one of three places: a remote
 * stream session from ConnectionManager, an AllPlay device, or the static local MediaPlayer.
 * Session callbacks, one-second poll timers and the slideshow countdown all write the shared
 * mediaStatus field. After each write a broadcast intent tells the UI to refresh, and a foreground
 * notification is rebuilt; its buttons come back as actions to onStartCommand. onCreate must run
 * before anything else, because it creates the handler, the player and the wake lock, and
 * getInstance stays null until the first onStartCommand.
 */
package com.selrirex.streambels;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import com.selrirex.streambels.R;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.selrirex.allconnect.android.view.activities.DevicesActivity;

import unnamed.AllPlayDevice;
import unnamed.AllPlayLoadRequest;
import unnamed.AllPlayMedia;
import unnamed.CompletionListener;
import unnamed.ConnectionManager;
import unnamed.DropboxLoadCallback;
import unnamed.FormatNotSupportedRunnable;
import unnamed.MediaManager;
import unnamed.Device2;
import unnamed.MediaType2;
import unnamed.NotificationIconRunnable;
import unnamed.NotificationUpdateRunnable;
import unnamed.PasswordRequiredRunnable;
import unnamed.PhoneStateHandler;
import unnamed.PlaybackError;
import unnamed.DeviceEventListener;
import unnamed.StreamControl;
import unnamed.PlaybackState;
import unnamed.PlaybackStatus;
import unnamed.PlaybackTarget;
import unnamed.PlaybackUtils;
import unnamed.PlayerListener;
import unnamed.PlayerState;
import unnamed.DeviceType;
import unnamed.ServiceConfig;
import unnamed.ServiceException;
import unnamed.MediaSource;
import unnamed.VolumeException;
import unnamed.AllPlayController;
import unnamed.ErrorReporter;

/**
 * Acts as the AllPlay listener through onPlayerStateChanged and as the stream-session listener
 * through the DeviceEventListener callbacks; it passes itself to ConnectionManager.play, playFrom
 * and showImage, so every remote event comes back here.
 */
public class MediaService extends Service implements PlayerListener, DeviceEventListener {
	/**
	 * Set in onStartCommand, not in onCreate, so static callers of getInstance see null until the
	 * first start command has been handled.
	 */
	private static MediaService instance;
	/**
	 * Created by initLocalPlayer in onCreate and released in onDestroy; it is static so helper
	 * classes and the poll task can reach it through getLocalPlayer.
	 */
	private static MediaPlayer localPlayer;
	private AudioManager mAudioManager;
	private NotificationManager mNotificationManager;
	private final String TAG = "MediaService";
	/**
	 * Each queue pairs with the index field of the same type; an index of -1 means no current
	 * item, and getCurrentMediaInfo returns null for that or for any index at or past the end.
	 */
	private List<MediaInfo> audioQueue = new ArrayList<MediaInfo>();
	private List<MediaInfo> videoQueue = new ArrayList<MediaInfo>();
	private List<MediaInfo> imageQueue = new ArrayList<MediaInfo>();
	private int audioIndex = -1;
	private int videoIndex = -1;
	private int imageIndex = -1;
	/**
	 * Chooses which queue, session and notification layout the notification actions,
	 * advanceAfterTrack and resetStatusAndStop work on; clearQueues sets it back to null.
	 */
	private MediaType2 currentMediaType;
	/**
	 * Session handles stored by setDevice; null means the item plays locally, on AllPlay or not at
	 * all, and stop, seekDevice and playPause2 then route by the app's playback target instead.
	 */
	private StreamControl audioDevice; 
	private StreamControl videoDevice; 
	private StreamControl imageDevice; 		
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * At most one timer is live at a time: startSlideShowTimer2 cancels the old one first, and
	 * each finishing timer puts a fresh one in this field for the next image.
	 */
	private SlideshowTimer slideshowTimer;
	private DeviceEventListener mainListener;
	/**
	 * positionTimer polls the local player and statusTimer polls the AllPlay device, each once per
	 * second; starting or stopping either one also acquires or releases the shared wake lock.
	 */
	private Timer positionTimer;
	private Timer statusTimer;
    /**
     * One partial wake lock for the whole service. acquireWakeLock only acquires it when it is not
     * held, so at most one acquisition is outstanding, and a single releaseWakeLock call frees it
     * whichever caller asked for it.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Created in onCreate, so it posts to the thread that created the service; runOnUiThread
     * relies on it to move callback work off other threads.
     */
    Handler handler;
    private final String wakelockTag = "AllconnectMediaServiceWakelock";
    /**
     * Queue positions already played in the current shuffle round; playShuffled empties it once it
     * holds as many entries as the audio queue.
     */
    private List<Integer> shuffleHistory = new ArrayList<Integer>();
    private Random random;

	/**
	 * Written from Timer threads by the poll tasks and read on the main thread, so it is volatile:
	 * each new status reference becomes visible to the other threads.
	 */
	private volatile PlaybackStatus mediaStatus;
	/**
	 * Becomes true once the AllPlay position is within 10000 ms of the duration. Example: duration
	 * 200000 and position 190000 give 190000 ≤ 190000, so true. onPlayerStateChanged needs this
	 * flag together with STOPPED to treat a stop as the end of the track.
	 */
	private boolean allPlayFinishing = false;
	/**
	 * Milliseconds each image stays up, passed to the countdown timer as its total time;
	 * stopSlideShow2 sets it back to 0.
	 */
	private int slideshowInterval = 0;
	private boolean slideshowActive = false;
	/**
	 * Written and read only through the static accessors setSlideshowBusy and isSlideshowBusy.
	 */
	private boolean slideshowBusy = false;
	
	// Possible return values for startPlaybackForRoute()
	public static int RESULT_FAILED = -1;
	/**
	 * Returned by startPlaybackForRoute and startOnDevice. RESULT_FAILED comes back when the media
	 * or type is null, or when the target is AllPlay and the type is not audio.
	 */
	public static int RESULT_LOCAL = 0;
	public static int RESULT_ALLPLAY = -100;
	
	/**
	 * Consulted only while shuffle is off, by nextMedia2, prevMedia2 and advanceAfterTrack, and
	 * only for the audio queue.
	 */
	private RepeatMode repeatMode = RepeatMode.REPEAT_NONE;
	private boolean shuffleEnabled = false;
	
	/**
	 * REPEAT_ONE reloads the current audio item when a track ends; REPEAT_ALL wraps past either
	 * end of the audio queue. Video and image navigation ignore both.
	 */
	public static enum RepeatMode { REPEAT_NONE, REPEAT_ONE, REPEAT_ALL }

	/**
	 * Null until onCreate has run initLocalPlayer.
	 */
	public static MediaPlayer getLocalPlayer() {
		return localPlayer;
	}

	// Access to service state for helper classes
	public static PlaybackStatus setMediaStatus(MediaService service, PlaybackStatus mediaStatus) {
		// Stores the value and returns it, so a caller can assign and use it in one expression;
		// the static accessors in this group take the service explicitly so code outside the class
		// can reach its private state and methods.
		service.mediaStatus = mediaStatus;
		return mediaStatus;
	}

	public static boolean setSlideshowBusy(MediaService service, boolean slideshowBusy) {
		service.slideshowBusy = slideshowBusy;
		return slideshowBusy;
	}

	public static void updateUi(MediaService service) {
		service.broadcastUpdateUi();
	}

	public static void stopPositionTimer(MediaService service) {
		service.stopLocalPositionTimer();
	}

	public static boolean playNextTrack(MediaService service) {
		// Returns true only when advanceAfterTrack started another item.
		return service.advanceAfterTrack();
	}

	public static int getVolumePercent(MediaService service) {
		return service.getLocalVolumePercent();
	}

	public static void startPositionTimer(MediaService service) {
		service.startLocalPositionTimer();
	}

	public static void pauseLocal(MediaService service) {
		service.localPause();
	}

	public static boolean isSlideshowBusy(MediaService service) {
		return service.slideshowBusy;
	}

	public static void playLocal(MediaService service) {
		service.localPlay();
	}

	/**
	 * Runs on the Timer thread once per second. It publishes only while the local player is
	 * playing, so a paused player keeps the PAUSED status that localPause or localPlayPause
	 * stored.
	 */
	class PositionPollTask extends TimerTask {
		@Override
		public void run() {
			if (MediaService.getLocalPlayer() != null && MediaService.getLocalPlayer().isPlaying()) {
				// Local playback always reports id 0 and false for the last flag, matching the
				// statuses built in loadLocalPlayer2 and the local play and pause helpers.
				PlaybackStatus status = new PlaybackStatus(0, MediaService.getLocalPlayer().getCurrentPosition(), MediaService.getLocalPlayer().getDuration(), getVolumePercent(MediaService.this), PlaybackState.PLAYING, false);
				MediaService.setMediaStatus(MediaService.this, status);
				broadcastUpdatePos();
			}
		}
	}

	/**
	 * Polls the AllPlay device once per second. toMediaStatus returns null when no device is set,
	 * so the stored status can become null here, and the same call may switch allPlayFinishing on.
	 */
	class PlayerStatusTask extends TimerTask {
		@Override
		public void run() {
			AllPlayDevice device = StreambelsApplication.getAllPlayDevice();
			MediaService.setMediaStatus(MediaService.this, MediaService.this.toMediaStatus(device));
			broadcastUpdatePos();	
		}
	}
	
	/**
	 * Shows one image as a one-shot countdown. Each tick publishes elapsed progress; at the end it
	 * moves to the next image and starts a new timer for it, so a slideshow is a chain of timers.
	 * The chain stops at the end of the image queue, where it pauses.
	 */
	class SlideshowTimer extends CountDownTimer {
		private final long tickMs;
		private final long totalMs;
		private final int mVolume = 0;
		private final boolean loopEnabled = true;
		private final DeviceEventListener listener;
		/**
		 * Grows by tickMs on each tick rather than being worked out from millisUntilFinished.
		 * Example: with 1000 ms ticks the status reports 1000, 2000 and so on, whatever remaining
		 * time the timer passes in.
		 */
		long elapsedMs = 0;
		MediaInfo currentMedia;
		
		/**
		 * interval is the total countdown in milliseconds and ticks is the tick period; both are
		 * kept so the next image's timer can be built with the same values.
		 */
		public SlideshowTimer(MediaInfo mediaInfo, DeviceEventListener listener, long interval, long ticks) {
			super(interval, ticks);
			this.listener = listener;
			this.currentMedia = mediaInfo;
			tickMs = ticks;
			totalMs = interval;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d(TAG, "SlideshowTimerTask: onTick()");
			elapsedMs += tickMs;
			MediaService.setMediaStatus(MediaService.this, new PlaybackStatus(currentMedia.getId(),elapsedMs, totalMs,  0, PlaybackState.PLAYING, true));
			broadcastUpdatePos();	
		}

		@Override
		public void onFinish() {
			Log.d(TAG, "SlideshowTimerTask: onFinish()");
			// Advance media
			MediaInfo mediaInfo = advanceToNext(MediaType2.IMAGE);
			if (mediaInfo == null) {
				Log.d(TAG, "SlideshowTimerTask: Mediainfo is null");
				// At the end of the queue the last image stays current with a PAUSED status
				// instead of the slideshow being stopped.
				pauseSlideShow2();
			}
			else {
				currentMedia = mediaInfo;
				// Progress starts again from zero for the new image before the UI is told about
				// it.
				elapsedMs = 0;
				MediaService.setMediaStatus(MediaService.this, new PlaybackStatus(currentMedia.getId(),elapsedMs, totalMs,  0, PlaybackState.PLAYING, true));
				MediaService.updateUi(MediaService.this);
				try {
					// Try to play it on a source. 
					List<Device2> sourceList = StreambelsApplication.getCurrentSourceList();
					// The image is sent to a remote source only when a source list exists;
					// otherwise the UI broadcast above is the only thing that shows the new image.
					if (sourceList != null && sourceList.size() > 0) {
						imageDevice = ConnectionManager.getInstance().showImage(mediaInfo, listener);
					}
					Notification notification = buildNotification(MediaType2.IMAGE);
					if(notification != null){
						startForeground(1, notification);
					}
				} catch (VolumeException e) {
					Log.d(TAG, "SlideshowTimerTask: " + e.toString());
				}
				// The finishing timer is not cancelled, since it has already ended; this replaces
				// the field with a timer for the new image, built with the same total, tick and
				// listener.
				slideshowTimer = new SlideshowTimer(mediaInfo, listener, this.totalMs, this.tickMs);
				slideshowTimer.start();
			}
		}
	}
	
	public boolean isSlideshowActive() {
		return slideshowActive;
	}

	@Override
	public void onStatusUpdate(StreamControl session, PlaybackStatus status) {
		// A null session or one with no devices only changes the log line; the status is stored
		// and the position broadcast in both cases.
		if ((session != null) && !session.getDevices().isEmpty()) {
			Log.d(TAG, String.format("onStatusUpdate(device=%s, duration=%d, status=%s, progress=%d)", session.getDevices().get(0).getDeviceName(), status.getDuration(), status.getState(), status.getProgress()));
		}
		else {
			Log.d(TAG, "Status update received but couldn't find related device");
		}
		
		mediaStatus = status;
		broadcastUpdatePos();
	}

	@Override
	public void onPlaybackError(StreamControl session, PlaybackError error) {
		Log.d(TAG, String.format("onPlaybackError(playbackError=%s)", error));
		// Nothing happens unless a current source is selected. The password check and the format
		// check are separate ifs, so each one that matches runs, and both post their UI work
		// through the handler.
		if (StreambelsApplication.getCurrentSource() != null && error != null) {
			if (error == PlaybackError.INVALID_PASSWORD || error == PlaybackError.PASSWORD_REQUIRED) {
				broadcastPasswordRequired();
				runOnUiThread(new PasswordRequiredRunnable(MediaService.this));
			}
			// Format not supported
			if(error.getErrorCode() == PlaybackError.FORMAT_NOT_SUPPORTED.getErrorCode()){
				runOnUiThread(new FormatNotSupportedRunnable(MediaService.this, error));
			}
		}
	}

	@Override
	public void onPlayerStateChanged(AllPlayDevice allPlayDevice) {
		Log.v(TAG, "onPlayerStateChanged()");
		Log.v(TAG, "pos: " + allPlayDevice.getCurrentPosition());
		Log.v(TAG, "dur: " + allPlayDevice.getDuration());
		Log.v(TAG, "state: " + allPlayDevice.getPlayerState());
		Log.v(TAG, "playback ended: " + allPlayFinishing);
		
		// toMediaStatus may itself switch allPlayFinishing on, so the check below sees the flag as
		// it is after this update.
		mediaStatus = toMediaStatus(allPlayDevice);
		// Since AllPlay gets stuck in Buffering sometimes, when
		// playback of track actually ends or stops for some reason,
	    // detect that playback has just ended and start next track.
		if (allPlayDevice.getPlayerState() == PlayerState.STOPPED && allPlayFinishing == true) {
			// Stops polling before advancing, so the poll task cannot report the old track again;
			// this branch does not broadcast the player state, advanceAfterTrack does its own
			// updates.
			stopStatusTimer();
			advanceAfterTrack();
		}		
		else {
			broadcastPlayerState();
		}
	}

	public void stopStatusUpdates() {
		stopStatusTimer();
	}

	@Override
	public void onPlaybackStarted(StreamControl session, PlaybackStatus status) {
		// Each start, pause and finish callback rebuilds the notification so its play/pause icon
		// matches the new status. buildNotification returns null after posting the idle
		// notification itself when there is no current item.
		Log.d(TAG, "onPlaybackStarted()");
		mediaStatus = status;
		Notification notification = buildNotification(getCurrentMediaType());
		if(notification != null){
			startForeground(1, notification);
		}
		broadcastPlayerState();
	}

	@Override
	public void onPlaybackPaused(StreamControl session, PlaybackStatus status) {
		Log.d(TAG, "onPlaybackPaused()");
		mediaStatus = status;	
		Notification notification = buildNotification(getCurrentMediaType());
		if(notification != null){
			startForeground(1, notification);
		}
		broadcastPlayerState();		
	}

	@Override
	public void onPlaybackStopped(StreamControl session, PlaybackStatus status) {
		Log.d(TAG, "onPlaybackStopped()");
		Device2 currentSource = StreambelsApplication.getCurrentSource();
		// The status is stored only for images on receivers other than DeviceType.AIRPLAY.
		// Otherwise the last status is kept while listeners are told the state changed.
		if(MediaType2.IMAGE == getCurrentMediaType() && currentSource != null && (currentSource.getDeviceType() != DeviceType.AIRPLAY)){
			mediaStatus = status;	
		}
		broadcastPlayerState();				
	}

	@Override
	public void onPlaybackFinished(StreamControl session, PlaybackStatus status) {
		// The notification is refreshed before advancing; advanceAfterTrack does nothing and
		// returns false unless the current type is audio.
		Log.d(TAG, "onPlaybackFinished()");
		mediaStatus = status;	
		Notification notification = buildNotification(getCurrentMediaType());
		if(notification != null){
			startForeground(1, notification);
		}
		advanceAfterTrack();
	}

	@Override
	public void onControllerDestroyed(StreamControl session) {
		broadcastPlayerState();
	}

	public static MediaService getInstance() {
		// Null until onStartCommand has run at least once.
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started through intents; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		// The notification manager must exist before the exit action is handled, and
		// showIdleNotification already calls startForeground, so the service is in the foreground
		// from creation on.
		Log.d(TAG, String.format("onCreate(this=%s)", this.toString()));
		ErrorReporter.log(TAG + String.format("-onCreate(this=%s)", this.toString()));
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		showIdleNotification(getString(2131099815));
		initLocalPlayer();
		random = new Random();
		// The handler is created on the creating thread and runOnUiThread depends on it. The
		// static wake lock is replaced by the lock created here each time the service is created.
		mainListener = this;
		handler = new Handler();
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakelockTag);
	}
	
	private void runOnUiThread(Runnable r) {
		// Callbacks from stream sessions and AllPlay may come in on other threads, and this moves
		// the runnable onto the handler's thread.
		handler.post(r);
	}

	public PlaybackStatus getMediaStatus() {
		return mediaStatus;
	}

	public StreamControl getDeviceFor(MediaType2 type) {
		// Returns null for a null type or one without a stored session.
		StreamControl device = null;
			if(type == MediaType2.AUDIO){
				device =  audioDevice;
				}
			else if(type == MediaType2.VIDEO){
				device =  videoDevice;
				}
			else if(type == MediaType2.IMAGE){
				device =  imageDevice;
				}
			return device;
	}
	
	/**
	 * The bounds checks make an index of -1 or one past the end return null instead of throwing; a
	 * null mediaType throws NullPointerException in the switch.
	 */
	public MediaInfo getCurrentMediaInfo(MediaType2 mediaType) {
		MediaInfo currentMedia = null;
		switch (mediaType) {
		case AUDIO:
			if (audioQueue != null && audioIndex >= 0 && audioIndex < audioQueue.size()) {
				currentMedia = audioQueue.get(audioIndex);
			}
			break;
		case VIDEO:
			if (videoQueue != null && videoIndex >= 0 && videoIndex < videoQueue.size()) {
				currentMedia = videoQueue.get(videoIndex);
			}
			break;
		case IMAGE:
			if (imageQueue != null && imageIndex >= 0 && imageIndex < imageQueue.size()) {
				currentMedia = imageQueue.get(imageIndex);
			}
			break;
		}
		return currentMedia;
	}
	
	public int getCurrentIndex(MediaType2 mediaType) {
		// Returns the raw index, which can be -1 or no longer point inside the queue.
		int index = 0;
		switch (mediaType) {
		case AUDIO:
			index = audioIndex;
			break;
		case VIDEO:
			index = videoIndex;
			break;
		case IMAGE:
			index = imageIndex;
			break;
		}
		return index;
	}
	
	/**
	 * Appends the item, then pulls an index that lies past the end back to the last position.
	 * Example: queue size 3 with index 5 becomes size 4, and 5 ≥ 4 sets the index to 3. An index
	 * of -1 is left as it is.
	 */
	public void addToQueue2(MediaType2 mediaType, MediaInfo mediaInfo) {
		Log.d(TAG, String.format("addToQueue(mediaType=%s, mediaInfo.getTitle()=%s)", mediaType, mediaInfo.getTitle()));
		switch (mediaType) {
		case AUDIO:
			audioQueue.add(mediaInfo);
			if (getCurrentIndex(MediaType2.AUDIO) >= audioQueue.size()) {
				setCurrentMediaIndex2(MediaType2.AUDIO, audioQueue.size()-1);
			}
			break;
		case VIDEO:
			videoQueue.add(mediaInfo);
			if (getCurrentIndex(MediaType2.VIDEO) >= videoQueue.size()) {
				setCurrentMediaIndex2(MediaType2.VIDEO, videoQueue.size()-1);
			}
			break;
		case IMAGE:
			imageQueue.add(mediaInfo);
			if (getCurrentIndex(MediaType2.IMAGE) >= imageQueue.size()) {
				setCurrentMediaIndex2(MediaType2.IMAGE, imageQueue.size()-1);
			}
			break;
		}
		broadcastUpdateUi();
	}
	
	/**
	 * Null arguments are ignored silently; the indices are not touched, so the current item stays
	 * the same.
	 */
	public void addAllToQueue(MediaType2 mediaType, List<MediaInfo> mediaList) {
		if (mediaList != null && mediaType != null) {
			// Add loaded playlist to current queue
			Log.d(TAG, String.format("addToQueue(mediaType=%s, mediaInfoList.size=%d)", mediaType, mediaList.size()));
			switch (mediaType) {
			case AUDIO:
				audioQueue.addAll(mediaList);
				break;
			case VIDEO:
				videoQueue.addAll(mediaList);
				break;
			case IMAGE:
				imageQueue.addAll(mediaList);
				break;
			}
			broadcastUpdateUi();
		}
	}
	
	/**
	 * Removes media at mediaIndex from mediaType queue.
	 * @param mediaType The queue to remove from
	 * @param mediaIndex The index of the media in the queue
	 * @return Amount of media remaining in queue
	 */
	public int removeFromQueue(MediaType2 mediaType, int mediaIndex) {
		// Stays -1 only when mediaType matches none of the cases.
		int amount = -1;
		// Read before anything is removed, so the comparisons below use the position the current
		// item had before the removal.
		int currentIndex = getCurrentIndex(mediaType);
		switch (mediaType) {
		case AUDIO:
			if (mediaIndex < audioQueue.size()) {
				audioQueue.remove(mediaIndex);
				// Removing an earlier item shifts the current one down by one. Example: index 4
				// after removing position 1 becomes 3 and still points at the same item.
				if (mediaIndex < currentIndex) {
					audioIndex--;
				}
				else if (mediaIndex == currentIndex && getMediaStatus() != null) {
					// If playing, start next song in queue. Currently playing one was just removed
					PlaybackState state = getMediaStatus().getState();
					if (state == PlaybackState.PLAYING || state == PlaybackState.BUFFERING) {
						// Move playback to next track by first decrementing index and then
						// doing nextMedia() in advanceAfterTrack()
						if (!audioQueue.isEmpty()) {
							// Together with the +1 in nextMedia2 this lands on the item that slid
							// into the removed slot. Example: [A,B,C] at index 1 with B removed
							// gives [A,C] and index 0, and the next step plays index 1, which is
							// C.
							--audioIndex;
						}
						// False means no next item was started, for example at the end of the
						// queue with REPEAT_NONE, and playback is then stopped.
						if (!advanceAfterTrack()) {
							// Queue empty
							stop(getDeviceFor(MediaType2.AUDIO));
						}
					}
					else {
						// Not playing, so just stop current song when it is removed
						stop(getDeviceFor(MediaType2.AUDIO));
					}
				}
			}
			amount = audioQueue.size();
			break;
		case VIDEO:
			// Video and image removals leave the current index unchanged.
			if (mediaIndex < videoQueue.size()) {
				videoQueue.remove(mediaIndex);
			}
			amount = videoQueue.size();
			break;
		case IMAGE:
			if (mediaIndex < imageQueue.size()) {
				imageQueue.remove(mediaIndex);
			}
			amount = imageQueue.size();
			break;
		}
		return amount;
	}
	
	public void clearQueue(MediaType2 mediaType) {
		// Only the audio case stops playback before clearing; none of the cases resets the current
		// index.
		switch (mediaType) {
		case AUDIO:
			stop(getDeviceFor(MediaType2.AUDIO));
			audioQueue.clear();
			break;
		case VIDEO:
			videoQueue.clear();
			break;
		case IMAGE:
			imageQueue.clear();
			break;
		}
		broadcastUpdateUi();
	}
	
	/**
	 * Returns the live list, so changes a caller makes alter the service's queue directly.
	 */
	public List<MediaInfo> getQueue(MediaType2 mediaType) {
		List<MediaInfo> mediaInfoList = null;
		switch (mediaType) {
		case AUDIO:
			mediaInfoList = audioQueue;
			break;
		case VIDEO:
			mediaInfoList = videoQueue;
			break;
		case IMAGE:
			mediaInfoList = imageQueue;
			break;
		}
		return mediaInfoList;
	}
	
	public StreamControl loadCurrentMedia(Device2 source) {
		StreamControl remoteMediaTask = null;
		// Ending the slideshow sets imageIndex to -1 and mediaStatus to null before the current
		// item is read.
		stopSlideShow2();
		MediaInfo currentMedia = getCurrentMediaInfo(getCurrentMediaType());
		if (currentMedia == null) {
			Log.d(TAG, "loadMedia(getCurrentMedia()==null)");
			return null;
		}
		MediaType2 currentMediaType = currentMedia.getMediaType();
		if (source == null || source.getMediaTypes().contains(currentMediaType)) {
			Log.d(TAG, String.format("loadMedia(currentMedia.getTitle()=%s)", currentMedia.getTitle()));
			// The current item is appended again at the end of its queue and that copy becomes
			// current. Example: queue size 3 with current index 1 adds the item at 3 and sets the
			// index to 3.
			int mediaIndex = getQueue(currentMediaType).size();
			addToQueue2(currentMediaType, currentMedia);
			setCurrentMediaIndex2(currentMediaType, mediaIndex);
			remoteMediaTask = loadMediaWithoutAppending2(currentMedia, currentMediaType, source);
		}
		else {
			showStreamingNotSupportedToast2(currentMediaType);
		}
		
		return remoteMediaTask;
	}
	
	/**
	 * Appends the media to the queue of its type and starts playing it
	 * @param mediaInfo The media info
	 * @param mediaType The media type
	 * @param source The playback device. Can be null for local playback
	 * @return StreamControl if playback device not local, otherwise null
	 */
	public StreamControl loadMedia2(MediaInfo mediaInfo, MediaType2 mediaType, Device2 source) {
		StreamControl remoteMediaTask = null;
		Log.d(TAG, "loadMedia()");
		if (mediaInfo == null || mediaType == null) {
			return null;
		}
		// Loading audio or video ends any running slideshow, while loading another image keeps it
		// going.
		if (mediaType != MediaType2.IMAGE) {
			stopSlideShow2();
		}
		Log.d(TAG, String.format("loadMedia(mediaInfo=%s, mediaType=%s)", mediaInfo.getTitle(), mediaType));
		if (source == null || source.getMediaTypes().contains(mediaType)) {
			// The appended item's position equals the old queue size; example: size 2 makes the
			// new item index 2. addToQueue2 and setCurrentMediaIndex2 each send a UI broadcast.
			int mediaIndex = getQueue(mediaType).size();
			addToQueue2(mediaType, mediaInfo);
			setCurrentMediaIndex2(mediaType, mediaIndex);
			remoteMediaTask = loadMediaWithoutAppending2(mediaInfo, mediaType, source);
		}
		else {
			showStreamingNotSupportedToast2(mediaType);
		}
		return remoteMediaTask;
	}
	
	/**
	 * Starts playback of the media at mediaIndex in the media type queue
	 * and makes it the current one.
	 * @param mediaIndex The index of the playback item in the queue
	 * @param mediaType The queue to play from
	 * @param source The device to play on
	 * @return The playback device. Can be null for local or Allplay
	 */
	public StreamControl loadMediaFromQueue2(int mediaIndex, MediaType2 mediaType, Device2 source) {
		StreamControl session = null;
		Log.d(TAG, "loadMediaFromQueue()");
		// A null type or an index with no item throws IllegalStateException; getMediaAt only
		// checks the upper bound, so a negative index throws from List.get.
		if (mediaType == null) {
			throw new IllegalStateException("Media type not specified");
		}
		MediaInfo mediaInfo = getMediaAt(mediaIndex, mediaType);
		if (mediaInfo != null) {
			if (source == null || source.getMediaTypes().contains(mediaType)) {
				Log.d(TAG, String.format("loadMediaFromQueue(mediaIndex=%d, mediaType=%s)", mediaIndex, mediaType));
				if (mediaType == MediaType2.IMAGE) {
					// Images get a PLAYING status with zero duration before loading, so the UI
					// shows the chosen image as current right away.
					mediaStatus = new PlaybackStatus(mediaInfo.getId(), 0, 0, 0, PlaybackState.PLAYING, true);
				}
				setCurrentMediaIndex2(mediaType, mediaIndex);
				session = loadMediaWithoutAppending2(mediaInfo, mediaType, source);
			}
			else {
				showStreamingNotSupportedToast2(mediaType);
			}
		}
		else {
			throw new IllegalStateException("Media of type " +  mediaType + " not found from index " + mediaIndex);
		}
		return session;
	}
	
	/**
	 * Appends mediaInfoList to the queue of mediaType and starts 
	 * playback from the first item of the list
	 * @param mediaInfoList The media info list
	 * @param mediaType The media type
	 * @param source The playback device. Can be null
	 * @return The playback device. Can be null for local and Allplay
	 */
	public StreamControl loadPlaylist(List<MediaInfo> mediaInfoList, MediaType2 mediaType, Device2 source) {
		StreamControl remoteMediaTask = null;
		Log.d(TAG, "loadAllMediaInPlaylist()");
		// The slideshow ends before any argument check, so even calls that return null stop it.
		stopSlideShow2();
		if (mediaInfoList == null || mediaType == null) {
			return null;
		}
		if (mediaInfoList.size() == 0) {
			return null;
		}
		if (source == null || source.getMediaTypes().contains(mediaType)) {
			Log.d(TAG, String.format("loadAllMediaInPlaylist(mediaInfoList.size()=%d), mediaType=%s", mediaInfoList.size(), mediaType));
			// Add loaded playlist to current queue
			int mediaIndex = getQueue(mediaType).size();
			addAllToQueue(mediaType, mediaInfoList);
			setCurrentMediaIndex2(mediaType, mediaIndex);
			remoteMediaTask = loadMediaWithoutAppending2(mediaInfoList.get(0), mediaType, source);
		}
		else {
			showStreamingNotSupportedToast2(mediaType);
		}
		return remoteMediaTask;
	}
	
	/**
	 * Loads media, which will play immediately without clearing the queue
	 * @param mediaInfo The media info
	 * @param mediaType Media type
	 * @param source Playback device. If null, local playback will be attempted
	 * @return The playback device. Still, can also be null if local or Allplay
	 */
	public StreamControl loadMediaWithoutAppending2(MediaInfo mediaInfo, MediaType2 mediaType, Device2 source) {
		StreamControl task = null;
		if (mediaInfo == null || mediaType == null) {
			return null;
		}
		Log.d(TAG, String.format("loadMediaWithoutAppending(mediaInfo=%s, mediaType=%s)", mediaInfo.getTitle(), mediaType));
		
		// With no source, audio goes to the local player or AllPlay through startPlaybackForRoute,
		// and images only record the type because the slideshow timer shows them; both return
		// without a remote session.
		if (source == null) {
			// No streams, only native local, Allplay
			if (mediaType == MediaType2.AUDIO) {
				startPlaybackForRoute(mediaInfo, mediaType);
				setDevice(mediaType, null);
				currentMediaType = mediaType;
				return task;
			}
			// Images get handled by separate timer
			else if (mediaType == MediaType2.IMAGE) {
				setDevice(mediaType, null);
				currentMediaType = mediaType;
				return task;
			}
		}
		try {
			currentMediaType = mediaType;							
			List<Device2> sources = new ArrayList<Device2>();
			sources.add(source);

			// Acquired before the remote play call; it is released by stop for remote sessions or
			// by advanceAfterTrack when a track ends.
			acquireWakeLock();
			
			task = ConnectionManager.getInstance().play(mediaInfo, this, sources);
			Log.d(TAG, "Streaming without adding to queue  "
					+ mediaInfo.getUrl());
			broadcastUpdateUi();
			Notification notification = buildNotification(mediaType);
			if(notification != null){
				startForeground(1, notification);
			}
			// The session is stored only after play succeeded; a VolumeException skips this, so
			// the previous session for the type stays stored.
			setDevice(mediaType, task);
		} catch (VolumeException e) {
			Log.d(TAG, e.toString());
		}
		return task;
	}

	/**
	 * A step that would reach or pass the end is refused and the index stays. Example: size 3 at
	 * index 2 with +1 gives 3, which is not < 3, so it stays 2. There is no lower bound for
	 * negative steps.
	 */
	private void advanceIndex(MediaType2 mediaType, int step) {
		switch (mediaType) {
		case AUDIO:
			if (audioIndex + step < audioQueue.size()) {
				audioIndex += step;
			}
			break;
		case VIDEO:
			if (videoIndex + step < videoQueue.size()) {
				videoIndex += step;
			}
			break;
		case IMAGE:
			if (imageIndex + step < imageQueue.size()) {
				imageIndex += step;
			}
			break;
		}
	}
	
	/**
	 * Starts playback of mediaInfo on the local player or on AllPlay, depending
	 * on what is set as playback target, adjusts the UI and sets as current media.
	 * @param mediaInfo The media to play
	 */
	private int startPlaybackForRoute(MediaInfo mediaInfo, MediaType2 mediaType) {
		int returnValue = RESULT_FAILED;
		if(mediaInfo != null && mediaType != null){
			// With AllPlay as target only audio is handled; other types leave the result at
			// RESULT_FAILED. loadLocalPlayer2 ignores anything that is not audio, so the local
			// branch only plays audio.
			if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY) {
				if (mediaType == MediaType2.AUDIO) {
					startAllPlayPlayback(mediaInfo);
					broadcastUpdateUi();
					Notification notification = buildNotification(mediaType);
					if (notification != null) {
						startForeground(1, notification);
					}
					setDevice(mediaType, null);
					currentMediaType = mediaType;
					returnValue = RESULT_ALLPLAY;
				}
			}
			else {
				loadLocalPlayer2(mediaInfo, 0);
				broadcastUpdateUi();
				Notification notification = buildNotification(mediaType);
				if (notification != null) {
					startForeground(1, notification);
				}
				setDevice(mediaType, null);
				currentMediaType = mediaType;
				returnValue = RESULT_LOCAL;
			}
		}
		return returnValue;
	}

	/**
	 * Toggles between play and pause
	 * @param remotePlayback The remote session, or null for local or AllPlay playback
	 */
	public void playPause2(StreamControl remotePlayback) {
		// For other devices
		if (remotePlayback != null) {
			Log.d(TAG, "playPause()");
			togglePlayback(remotePlayback);
		}
		// For playing locally
		else if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY) {
			allPlayPlayPause();
		}
		else {
			localPlayPause();
		}

		MediaType2 mediaType = getCurrentMediaType();
		Notification notification = buildNotification(mediaType);
		if(notification != null){
			startForeground(1, notification);
		}
		broadcastPlayerState();
	}
	
	private void togglePlayback(StreamControl remoteMediaTask) {
		// Does nothing for a missing or invalid session.
		if (remoteMediaTask == null || !remoteMediaTask.isValid()) {
			return;
		}
		try {
			// Decides from the last stored status, not from asking the device: PLAYING pauses, and
			// any other state, including null or BUFFERING, resumes.
			if (mediaStatus != null && PlaybackState.PLAYING.equals(mediaStatus.getState())) {
				Log.d(TAG, "Stream is playing, pausing now");
				ConnectionManager.getInstance().pause(remoteMediaTask);
			} else {
				Log.d(TAG, "Stream is paused, playing now");
				ConnectionManager.getInstance().resume(remoteMediaTask);
			}
		} catch (VolumeException e) {
			Log.d(TAG, e.toString());
		}
	}
	
	/**
	 * Resets the current playback status and stops
	 */
	public void resetStatusAndStop(){
		// Clearing first means the remote path leaves the status null, while the local path ends
		// with localStop's STOPPED status.
		mediaStatus = null;
		stop(getDeviceFor(getCurrentMediaType()));
	}

	/**
	 * Stops the media that is playing
	 */
	public void stop(StreamControl remotePlayback) {
		Log.d(TAG, "stop()");
		// A session that is not valid is handled like local playback.
		if (remotePlayback != null && remotePlayback.isValid()) {
			try {
				ConnectionManager.getInstance().stop(remotePlayback);
				// Released only after the remote stop succeeded; the local path releases it
				// through localStop and stopLocalPositionTimer, and the AllPlay path through
				// stopStatusTimer.
				releaseWakeLock();
			} catch (VolumeException e) {
				Log.d(TAG, e.toString());
			}
		}
		else {
			// Either local or not supported
			if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY) {
				allPlayStop();
			}
			else {
				localStop();
			}
		}		
		// Runs on every path, even after a failed remote stop, so the notification always falls
		// back to the idle layout.
		showIdleNotification(getString(2131099815));
	}

	public void seekDevice(StreamControl remotePlayback, int progress) {
		Log.d(TAG, String.format("seek(progress=%d)", progress));
		if (remotePlayback != null && remotePlayback.isValid()) {
			try {
				ConnectionManager.getInstance().seek(remotePlayback, progress);
			} catch (VolumeException e) {
				Log.d(TAG, e.toString());
			}
		}
		else {
			// Either local or not supported
			if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY) {
				// On AllPlay the seek target also decides whether allPlayFinishing is set; for the
				// local player, progress is in milliseconds, as MediaPlayer.seekTo expects.
				allPlaySeek(progress);
			}
			else {
				localSeek(progress);
			}
		}
	}
	
	/**
	 * Moves forward only and ignores shuffle and repeat; it returns null at the end of the queue.
	 * The slideshow timer uses it.
	 */
	private MediaInfo advanceToNext(MediaType2 mediaType){
		MediaInfo newMedia = null;
		switch (mediaType) {
		case AUDIO:
			if (audioIndex+1<audioQueue.size()) {							
				advanceIndex(MediaType2.AUDIO, +1);
				newMedia = audioQueue.get(audioIndex);
			}
			break;
		case VIDEO:
			if (videoIndex+1<videoQueue.size()) {								
				advanceIndex(MediaType2.VIDEO, +1);
				newMedia = videoQueue.get(videoIndex);
			}
			break;
		case IMAGE:
			if (imageIndex+1<imageQueue.size()) {										
				advanceIndex(MediaType2.IMAGE, +1);
				newMedia = imageQueue.get(imageIndex);
			}
			break;
		}
		return newMedia;
	}

	/**
	 * Advances to next media in the queue of the specified media type
	 * @param mediaType Type to advance to
	 * @param sources The sources to play song on
	 * @return The playback session handle in the case there is one
	 */
	public StreamControl nextMedia2(MediaType2 mediaType, List<Device2> sources) {		
		StreamControl remoteMediaTask = null;
		Log.d(TAG, String.format("nextMedia(mediaType=%s)", mediaType));
		// Advance index
		MediaInfo newMedia = null;
		switch (mediaType) {
		case AUDIO:
			// With shuffle on, the chosen item is started by playShuffled through
			// loadMediaWithoutAppending2, which stores the session, so the stored audioDevice is
			// returned.
			if (shuffleEnabled) {
				playShuffled();
				return audioDevice;
			}
			// If the media is last one in the queue and everything is repeated, advance to start
			if (audioIndex+1<audioQueue.size()) {							
				advanceIndex(MediaType2.AUDIO, +1);
				newMedia = audioQueue.get(audioIndex);
			}
			else if (repeatMode == RepeatMode.REPEAT_ALL && audioQueue.size() > 0) {
				audioIndex = 0;
				newMedia = audioQueue.get(audioIndex);
			}
			else {
				// Callers such as advanceAfterTrack and the notification "next" action catch this
				// exception to detect the end of the queue.
				throw new IllegalStateException("No more songs in queue");
			}
			break;
		case VIDEO:
			if (videoIndex+1<videoQueue.size()) {								
				advanceIndex(MediaType2.VIDEO, +1);
				newMedia = videoQueue.get(videoIndex);
			}
			else {
				throw new IllegalStateException("No more videos in queue");
			}
			break;
		case IMAGE:
			if (imageIndex+1<imageQueue.size()) {										
				advanceIndex(MediaType2.IMAGE, +1);
				newMedia = imageQueue.get(imageIndex);
			}
			else {
				throw new IllegalStateException("No more images in queue");
			}
			break;
		default:
			return remoteMediaTask;
		}
			
		// A source list plays on remote devices; without one, AllPlay is used when it is the
		// target and a device exists, otherwise the local player, which ignores anything that is
		// not audio.
		if (sources != null) {
			// Start playing the new media
			// Use the current playback sources to determine how next media is played
			acquireWakeLock();
			try {
				Log.d(TAG,"Initialise the next song");
				remoteMediaTask = ConnectionManager.getInstance().play(newMedia, this, sources);
				currentMediaType = mediaType;
			} catch (VolumeException e) {
				e.printStackTrace();
			}
		}
		else {
			// Without a source specified switch between local player and Allplay
			if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY &&
					StreambelsApplication.getAllPlayDevice() != null) {
				startAllPlayPlayback(newMedia);			
			}
			else {
				loadLocalPlayer2(newMedia, 0);
			}
		}
		Notification notification = buildNotification(mediaType);
		if(notification != null){
			startForeground(1, notification);
		}
		broadcastUpdateUi();
		// Local and AllPlay routes store null here, which clears any earlier session for this
		// type.
		setDevice(mediaType, remoteMediaTask);
		return remoteMediaTask;
	}

	/**
	 * Advances to previous media in the queue of the specified type
	 * @param mediaType The type of the media, e.g. AUDIO
	 * @param sources The sources to play song on
	 * @return The playback session handle in the case there is one
	 */
	public StreamControl prevMedia2(MediaType2 mediaType, List<Device2> sources) {
		StreamControl remoteMediaTask = null;
		Log.d(TAG, String.format("prevMedia(mediaType=%s)", mediaType));
		MediaInfo newMedia = null;
		switch (mediaType) {
		case AUDIO:
			if (shuffleEnabled) {
				playShuffled();
				return audioDevice;
			}
			// Check if current is first in queue
			if (audioIndex-1<0) {
				if (repeatMode == RepeatMode.REPEAT_ALL && audioQueue.size() > 0) {
					// Setting the index to the size lets the shared decrement below land on the
					// last item. Example: size 4 gives 4 and then 3.
					audioIndex = audioQueue.size();
				}
				else {
					throw new IllegalStateException("Already at first song of queue");
				}
			}							
			audioIndex--;
			newMedia = audioQueue.get(audioIndex);
		break;
		case VIDEO:
			// Check if current is first in queue
			if (videoIndex-1<0) {
				throw new IllegalStateException("Already at first video of queue");
			}
			videoIndex--;
			newMedia = videoQueue.get(videoIndex);
		break;
		case IMAGE:
			// Check if current is first in queue
			if (imageIndex-1<0) {
				throw new IllegalStateException("Already at first image of queue");
			}
			imageIndex--;
			newMedia = imageQueue.get(imageIndex);
		break;
		default:
			return remoteMediaTask;
		}
		if (sources != null) {
			acquireWakeLock();
			try {
				remoteMediaTask = ConnectionManager.getInstance().play(newMedia, this, sources);
				currentMediaType = mediaType;
			} catch (VolumeException e) {
				e.printStackTrace();
			}
		}
		else {
			// Without sources, video or image that cannot go to AllPlay only moves the index; the
			// notification and UI update still follow.
			if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY && 
					StreambelsApplication.getAllPlayDevice() != null) {
				startAllPlayPlayback(newMedia);				
			}
			else if (MediaType2.AUDIO == mediaType) {
				loadLocalPlayer2(newMedia, 0);
				currentMediaType = mediaType;
			}
		}
		Notification notification = buildNotification(mediaType);
		if(notification != null){
			startForeground(1, notification);
		}
		broadcastUpdateUi();
		setDevice(mediaType, remoteMediaTask);
		currentMediaType = mediaType;
		return remoteMediaTask;
	}
	
	/**
	 * Starts slideshow on the all the images from the first one
	 * @param interval Delay between images
	 */
	public void startSlideShow2(int interval) {
		Log.d(TAG, String.format("startSlideShow(interval=%d)", interval));
		// Change index to first media, then start timer
		setCurrentMediaIndex2(MediaType2.IMAGE, 0);
		this.slideshowInterval = interval;
		slideshowActive = true;
		startSlideShowTimer2(0, slideshowInterval);
		Notification notification = buildNotification(MediaType2.IMAGE);
		if(notification != null){
			startForeground(1, notification);
		}
		broadcastPlayerState();
	}

	/**
	 * Resumes the slideshow
	 */
	public void resumeSlideShow2() {
		Log.d(TAG, "resumeSlideShow()");
		// Starts a fresh timer with the full interval, so the current image's countdown starts
		// again from zero rather than from its elapsed time.
		startSlideShowTimer2(0, slideshowInterval);
		Notification notification = buildNotification(MediaType2.IMAGE);
		if(notification != null){
			startForeground(1, notification);
		}
		broadcastPlayerState();
	}

	/**
	 * Pauses the slideshow
	 */
	public void pauseSlideShow2() {
		Log.d(TAG, "pauseSlideShow()");
		// If no current image exists, the slideshow is stopped completely. Otherwise
		// slideshowActive stays true, so the notification play/pause action can resume it.
		stopSlideShowTimer2();
		MediaInfo currentMedia = getCurrentMediaInfo(MediaType2.IMAGE);
		if (currentMedia == null) {
			stopSlideShow2();
		}
		else {
			// Progress is reported as 0 with the full interval as duration, matching the restart
			// from zero that resumeSlideShow2 does.
			mediaStatus = new PlaybackStatus(currentMedia.getId(), 0, slideshowInterval, 0, PlaybackState.PAUSED, true);
			Notification notification = buildNotification(MediaType2.IMAGE);
			if(notification != null){
				startForeground(1, notification);
			}
			broadcastUpdatePos();
			broadcastPlayerState();
		}
	}

	/**
	 * Stops the slideshow and resets time
	 */
	public void stopSlideShow2() {
		Log.d(TAG, "stopSlideShow()");
		// Resets the index to -1 and the status to null, so later reads of the current image get
		// nothing until an index is set again.
		slideshowActive = false;
		imageIndex = -1;
		slideshowInterval = 0;
		mediaStatus = null;
		stopSlideShowTimer2();
		showIdleNotification(getString(2131099815));
	}

	private void stopSlideShowTimer2() {
		Log.d(TAG, "stopSlideShowTimer()");
		if (slideshowTimer != null) {
			slideshowTimer.cancel();
			slideshowTimer = null;
		}
	}
	
	public int getSlideshowInterval2() {
		Log.d(TAG, String.format("getSlideshowInterval(interval=%d)", slideshowInterval));
		return slideshowInterval;
	}

	private void startSlideShowTimer2(int position, int interval) {
		Log.d(TAG, String.format("startSlideShowTimer(delay=%d, interval=%d)", position, interval));
		stopSlideShowTimer2();
		// Does nothing for an empty queue or an index at or past the end.
		if (imageQueue != null && imageQueue.size() > 0 && imageIndex < imageQueue.size()) {
			MediaInfo mediaInfo = imageQueue.get(imageIndex);
			if (mediaInfo == null) {
				Log.d(TAG, "mediaInfo==null");
				Toast.makeText(getApplicationContext(), 2131099774,
				         Toast.LENGTH_SHORT).show();
			}
			else {
				currentMediaType = MediaType2.IMAGE;
				mediaStatus = new PlaybackStatus(mediaInfo.getId(), 0, interval, 0, PlaybackState.PLAYING, true);
				broadcastUpdateUi();
				Device2 source = StreambelsApplication.getCurrentSource();
				if (source != null) {
					try {
						// Warn that playback is not supported
						if (!source.getMediaTypes().contains(MediaType2.IMAGE)) {
							stopSlideShow2();
							Toast.makeText(getApplicationContext(), 2131099838,
							         Toast.LENGTH_SHORT).show();
							return;
						}
						else {
							// A source that is not connected gets nothing sent, but the timer
							// still starts, so the images keep advancing locally.
							if (source.isConnected()) {
								imageDevice = ConnectionManager.getInstance().showImage(mediaInfo, this);
							}
						}
					} catch (VolumeException e) {
						Log.e(TAG, e.toString());
					}
				}
				// A tick period of 1000 ms gives the one-second progress updates in onTick.
				slideshowTimer = new SlideshowTimer(mediaInfo, this, interval, 1000);
				slideshowTimer.start();
			}
		}
	}

	private void showStreamingNotSupportedToast2(MediaType2 mediaType) {
		Log.d(TAG, String.format("showStreamingNotSupportedToast(mediaType=%s)", mediaType));
		switch (mediaType) {
		case AUDIO:
			Toast.makeText(getApplicationContext(), 2131099837,
			         Toast.LENGTH_SHORT).show();
			break;
		case IMAGE:
			Toast.makeText(getApplicationContext(), 2131099838,
			         Toast.LENGTH_SHORT).show();
			break;
		case VIDEO:
			Toast.makeText(getApplicationContext(), 2131099840,
			         Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Sets the current playing media to index.
	 * @param mediaType The media type
	 * @param index The index of the media
	 */
	public void setCurrentMediaIndex2(MediaType2 mediaType, int index) {
		// Stores any int without a bounds check, then sends a UI broadcast.
		Log.d(TAG, String.format("setCurrentMediaIndex(mediaType=%s, index=%d)", mediaType, index));
		switch (mediaType) {
		case AUDIO:
			audioIndex = index;
			break;
		case VIDEO:
			videoIndex = index;
			break;
		case IMAGE:
			imageIndex = index;
			break;
		}
		broadcastUpdateUi();
	}

	/**
	 * Getter for the current media type
	 * @return The current media type
	 */
	public MediaType2 getCurrentMediaType() {
		return currentMediaType;
	}

	private void initLocalPlayer() {
		localPlayer = new MediaPlayer();
		// Playing on the music stream ties its volume to the one getLocalVolumePercent reads.
		localPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		localPlayer.setOnCompletionListener(new CompletionListener(this));
	}
	
	/**
	 * Picks a random, not yet played song of the audio queue and plays it
	 */
	private void playShuffled(){
		// A queue of 0 or 1 items does nothing, so with shuffle on a single song is not restarted.
		if(audioQueue.size() > 1) {
			Log.d(TAG,"Shufflelist is "+shuffleHistory + ", audio list size is " + audioQueue.size());
			// Once every position has been used, the round starts again with an empty history.
			if(shuffleHistory.size() >= audioQueue.size()){
				shuffleHistory.clear();
			}
			int rand = random.nextInt(audioQueue.size());
			Log.d(TAG,"Shuffle mode random number picked is before while" + rand + shuffleHistory.contains(rand));
			// Draws again until it finds an unused position. Example: size 3 with history [0,2]
			// only accepts 1.
			while(shuffleHistory.contains(rand)){
				rand = random.nextInt(audioQueue.size());
			}
			shuffleHistory.add(rand);
			Log.d(TAG,"Shuffle mode random number picked is " + rand );
			MediaInfo newMedia = audioQueue.get(rand);
			setCurrentMediaIndex2(MediaType2.AUDIO, rand);
			// Plays on the current source, or locally or on AllPlay when that is null.
			loadMediaWithoutAppending2(newMedia, MediaType2.AUDIO, StreambelsApplication.getCurrentSource());
		}
	}
	
	/**
	 * Starts next track in the queue.
	 * @return True, if track was actually advanced, false otherwise.
	 */
	private boolean advanceAfterTrack() {
		boolean nextStarted = false;
		// Released before anything else; each play path acquires it again when it starts
		// something.
		releaseWakeLock();
		// Types other than audio return false, leaving video and image to their own handling.
		if (currentMediaType == MediaType2.AUDIO) {
			if (shuffleEnabled) {
				playShuffled();
				// Reported as started even when playShuffled did nothing because the queue is too
				// small.
				nextStarted = true;
			}
			else {
				switch(repeatMode) {
				case REPEAT_NONE:
					// If one doesn't exist, just advance to nothing
					try {
						nextMedia2(MediaType2.AUDIO, StreambelsApplication.getCurrentSourceList());
						nextStarted = true;
					} catch (IllegalStateException ex) {
						
					}
					break;
				case REPEAT_ONE:
					// Reloads the item at audioIndex on the current source without changing the
					// index.
					loadMediaWithoutAppending2(audioQueue.get(audioIndex), MediaType2.AUDIO, StreambelsApplication.getCurrentSource());
					nextStarted = true;
					break;
				case REPEAT_ALL:
					try {
						nextMedia2(MediaType2.AUDIO, StreambelsApplication.getCurrentSourceList());
						nextStarted = true;
					} catch (IllegalStateException ex) {
						Log.e(TAG, "nextMedia failed while trying to repeat same song", ex);
					}
					break;
				}
			}
		}
		return nextStarted;
	}

	/**
	 * Starts playback of mediaInfo on the localPlayer, updated the current mediaStatus Report
	 * and broadcasts an update to interested receivers.
	 * 
	 * @param mediaInfo The audio to be played
	 */
	private void loadLocalPlayer2(MediaInfo mediaInfo, long position) {		
		if (mediaInfo == null) {
			Log.d(TAG, "loadLocalPlayer(mediaInfo==null)");
			return;
		}
		MediaType2 mediaType = mediaInfo.getMediaType();
		Log.d(TAG, String.format("loadLocalPlayer(mediaInfo.getMediaType()=%s)", mediaType));
		// Items that are not audio are ignored, and so are calls made before onCreate created the
		// player.
		if (MediaType2.AUDIO == mediaType && localPlayer != null) {
			if (mediaInfo.getSourceType() == MediaSource.DROPBOX) {
				Log.d(TAG, String.format("loadLocalPlayer(mediaInfo.getSourceType()=%s)", mediaInfo.getSourceType()));
				localPlayer.reset();
				// Dropbox items are reset here and loaded asynchronously; the callback gets the
				// start position and finishes the start.
				MediaManager.getInstance().load(new DropboxLoadCallback(this, position), mediaInfo);
			}
			else {
				// Other items load synchronously: prepare blocks the calling thread until the
				// source is ready. Starting the poll timer first also acquires the wake lock.
				startLocalPositionTimer();
				localPlayer.reset();
				try {
					localPlayer.setDataSource(mediaInfo.getUrl());
					localPlayer.prepare();
					localPlayer.start();
					// Seeking after start applies a resume position; fresh loads pass 0,
					// startOnDevice passes the saved progress.
					localPlayer.seekTo((int) position);
					mediaStatus = new PlaybackStatus(0, localPlayer.getCurrentPosition(), localPlayer.getDuration(), getLocalVolumePercent(), PlaybackState.PLAYING, false);
					broadcastPlayerState();
				}
				catch (IOException e) {
					e.printStackTrace();
					// On an IOException the player is stopped and a STOPPED status is broadcast
					// instead of PLAYING.
					localStop();
					broadcastPlayerState();
				}
			}
		}
	}

	private int getLocalVolumePercent() {
		// The double division keeps the fraction. Example: volume 7 of max 15 gives 46.67, and the
		// int cast truncates it to 46; integer division would give 0.
		return (int)(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (double)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100);
	}

	private void localPlayPause() {
		Log.d(TAG, "localMusicPlayerPlayPause()");
		// Playback is local player, so control that
		if (localPlayer != null) {
			// Toggles on the player's own isPlaying state, not on the stored status.
			if (!localPlayer.isPlaying()) {
				localPlayer.start();
				mediaStatus = new PlaybackStatus(0, localPlayer.getCurrentPosition(), localPlayer.getDuration(), getLocalVolumePercent(), PlaybackState.PLAYING, false);
			}
			else {
				localPlayer.pause();
				mediaStatus = new PlaybackStatus(0, localPlayer.getCurrentPosition(), localPlayer.getDuration(), getLocalVolumePercent(), PlaybackState.PAUSED, false);
			}
			broadcastPlayerState();
		}
	}

	private void localPlay() {
		Log.d(TAG, "localMusicPlayerPlay()");
		if (localPlayer != null && !localPlayer.isPlaying()) {
			localPlayer.start();
			mediaStatus = new PlaybackStatus(0, localPlayer.getCurrentPosition(), localPlayer.getDuration(), getLocalVolumePercent(), PlaybackState.PLAYING, false);
			broadcastPlayerState();
		}
	}

	private void localPause() {
		Log.d(TAG, "localMusicPlayerPause()");
		if (localPlayer != null && localPlayer.isPlaying()) {
			localPlayer.pause();
			mediaStatus = new PlaybackStatus(0, localPlayer.getCurrentPosition(), localPlayer.getDuration(), getLocalVolumePercent(), PlaybackState.PAUSED, false);
			broadcastPlayerState();
		}
	}

	private void localStop() {
		stopLocalPositionTimer();
		if (localPlayer != null) {
			try {
				// MediaPlayer.stop throws IllegalStateException from some states, such as right
				// after reset; the exception is logged and the STOPPED status below is still
				// stored.
				localPlayer.stop();
			} catch (IllegalStateException ex) {
				Log.d(TAG, ex.toString());
			}
		}
		mediaStatus = new PlaybackStatus(0, 0, 0, getLocalVolumePercent(), PlaybackState.STOPPED, false);
	}

	private void localSeek(int progress) {
		Log.d(TAG, String.format("localMusicPlayerSeek(position=%d)", progress));
		if (localPlayer != null) {
			localPlayer.seekTo(progress);
		}
	}
	
	private void startAllPlayPlayback(MediaInfo mediaInfo) {
		Log.v(TAG, "AllPlayIsFinishing set to false in load");
		// A new load clears the end-of-track flag so the stop that ends the previous track is not
		// taken as this one ending.
		allPlayFinishing = false;
		String mediaUrl = "";
		try {
			AllPlayController.getInstance().setEnabled(false);
			mediaUrl = AllPlayController.getInstance().shareMedia(mediaInfo);
		}
		catch (VolumeException ex) {
			Log.e(TAG, "Error when sharing media for allplay", ex);
		}
		// Polling starts before the load so status updates begin right away; the thumbnail address
		// is the media address with "/thumbnail" appended.
		startStatusTimer();
		AllPlayMedia media = new AllPlayMedia(mediaInfo.getTitle(), mediaUrl, mediaUrl + "/thumbnail", (int)mediaInfo.getAudioMedia().getDuration(), mediaInfo.getAudioMedia().getArtist(), mediaInfo.getAudioMedia().getAlbum());
		AllPlayLoadRequest loadRequest = new AllPlayLoadRequest(media, 0, false);
		StreambelsApplication.getAllPlayDevice().load(loadRequest);
		// Clear device reference, because nothing to stop
		setDevice(MediaType2.AUDIO, null);
	}
	
	private void allPlayPlayPause() {
		AllPlayDevice device = StreambelsApplication.getAllPlayDevice();
		if (device != null) {
			// Any state other than PLAYING, including BUFFERING or STOPPED, leads to play.
			if (device.getPlayerState() == PlayerState.PLAYING) {
				device.pause();
			}
			else {
				device.play();
			}
		}
	}
	
	private void allPlayStop() {
		Log.v(TAG, "AllPlayIsFinishing set to false in stop");
		allPlayFinishing = false;
		if (StreambelsApplication.getAllPlayDevice() != null) {
			StreambelsApplication.getAllPlayDevice().stop();
		}
		stopStatusTimer();
	}
	
	private void allPlaySeek(int progress) {
		if (StreambelsApplication.getAllPlayDevice() != null) {
			StreambelsApplication.getAllPlayDevice().seekTo(progress);
			// Example: duration 180000 and a seek to 175000 give 170000 ≤ 175000, so the flag is
			// set; a seek to 100000 clears it.
			if (StreambelsApplication.getAllPlayDevice().getDuration() - 10000 <= progress) {
				Log.v(TAG, "AllPlayIsFinishing set to true in seek");
				allPlayFinishing = true;
			}
			else {
				Log.v(TAG, "AllPlayIsFinishing set to false in seek");
				allPlayFinishing = false;

			}
		}
	}

	private int getAllPlayVolumePercent() {
		AllPlayDevice device = StreambelsApplication.getAllPlayDevice();
		if (device != null) {
			// Same formula as the local volume, 0 when no AllPlay device is set.
			return (int)(device.getVolume() / (double)device.getMaxVolume() * 100); 
		}
		return 0;
	}

	public void attachAllPlayListener() {
		// Registers this service for onPlayerStateChanged; it has no effect until an AllPlay
		// device is set.
		if (StreambelsApplication.getAllPlayDevice() != null) {
			StreambelsApplication.getAllPlayDevice().setPlayerListener(this);
		}
	}
	
	private void broadcastPasswordRequired() {
		Intent intent = new Intent("com.selrirex.streambels.password_required");
		sendBroadcast(intent);
	}

	private void broadcastUpdateUi() {
		Intent intent = new Intent("com.selrirex.streambels.updateui");
		// When a source is selected, the status volume is also stored in the application before
		// the broadcast.
		if (StreambelsApplication.getCurrentSource() != null && mediaStatus != null) {
			StreambelsApplication.storeVolume(mediaStatus.getVolume());
		}
		sendBroadcast(intent);
	}
	
	private void broadcastUpdatePos() {
		Intent intent = new Intent("com.selrirex.streambels.updateuipos");
		if (StreambelsApplication.getCurrentSource() != null && mediaStatus != null) {
			StreambelsApplication.storeVolume(mediaStatus.getVolume());
		}
		sendBroadcast(intent);
	}

	private void broadcastPlayerState() {
		Intent intent = new Intent("com.selrirex.streambels.updateplayerstate");
		sendBroadcast(intent);
	}

	/**
	 * Notification for Android2.3 and lower
	 */
	public Notification buildCompactNotification(MediaType2 mediaType) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				2130903172);
		
		// Uses the audio queue at audioIndex whatever type is passed; buildNotification calls it
		// for every type before Honeycomb.
		MediaInfo mediaInfo = audioQueue.get(audioIndex);
		contentView.setTextViewText(2131427691,
				mediaInfo.getTitle());
		contentView.setTextViewText(2131427693, mediaInfo.getAudioMedia().getArtist());
		Intent exitIntent = new Intent("com.selrirex.streambels.notification.exit");
		ComponentName serviceName = new ComponentName(this, MediaService.class);
		exitIntent.setComponent(serviceName);
		contentView.setOnClickPendingIntent(2131427690, PendingIntent.getService(this, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		// Open the player with this intent
		Intent intent = new Intent(this, DevicesActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(this)
				.setContentIntent(pendingIntent)
				.setSmallIcon(2130837914)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false)
				// not auto removable
				.getNotification();
		notification.contentView = contentView;
		
		// The runnable posted to the main looper finishes the notification later; the notification
		// is returned and used right away.
		new Handler(Looper.getMainLooper()).post(new NotificationIconRunnable(this, notification, mediaInfo));
		
		return notification;
	}

	public Notification buildNotification(MediaType2 mediaType) {
		Notification notification = null;
		// Devices before Honeycomb get the compact layout and none of the state handling below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return buildCompactNotification(MediaType2.AUDIO);
		}
		
		if (mediaStatus != null) {
			Log.d(TAG, String.format("createNotification(type=%s, status=%s)",mediaType, mediaStatus.getState()));
		} else {
			Log.d(TAG, String.format("createNotification(type=%s, mMediaStatusReport==null)", mediaType));
		}
		
		RemoteViews contentView = new RemoteViews(getPackageName(), 2130903170);
		RemoteViews bigContentView = new RemoteViews(getPackageName(), 2130903173);

		int playbackIcon;
		// Only a PAUSED status picks the other icon; a null status uses the same icon as playing.
		if (mediaStatus != null && mediaStatus.getState() == PlaybackState.PAUSED) {
			playbackIcon = 2130837906;
		} else {
			playbackIcon = 2130837904;
		}
		
		contentView.setImageViewResource(2131427689, playbackIcon);
		bigContentView.setImageViewResource(2131427689, playbackIcon);

		contentView.setViewVisibility(2131427689, View.VISIBLE);
		bigContentView.setViewVisibility(2131427689, View.VISIBLE);

		MediaInfo currentMedia = null;
		if(mediaType == MediaType2.AUDIO && audioIndex < audioQueue.size()){
			currentMedia = audioQueue.get(audioIndex);
		} else if(mediaType == MediaType2.IMAGE && imageIndex < imageQueue.size()){
			currentMedia = imageQueue.get(imageIndex);
		} else if(mediaType == MediaType2.VIDEO){
			if(videoIndex < videoQueue.size()){
				currentMedia = videoQueue.get(videoIndex);
			}
			// Video hides two buttons in the big layout.
			bigContentView.setViewVisibility(2131427695, View.INVISIBLE);
			bigContentView.setViewVisibility(2131427694, View.INVISIBLE);

		}
		
		// With no current item the idle notification is posted here and null returned, so callers
		// skip their own startForeground.
		if (currentMedia == null) {
			showIdleNotification(getString(2131099815));
			return null;
		} 
		else {
			String title = currentMedia.getTitle();
			//intent for medianext
			ComponentName serviceName = new ComponentName(this, MediaService.class);
			Intent nextIntent = new Intent("com.selrirex.streambels.notification.next");
			nextIntent.setComponent(serviceName);
			contentView.setOnClickPendingIntent(2131427695, PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			bigContentView.setOnClickPendingIntent(2131427695, PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			//intent for mediaprev
			Intent prevIntent = new Intent("com.selrirex.streambels.notification.previous");
			prevIntent.setComponent(serviceName);
			bigContentView.setOnClickPendingIntent(2131427694, PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			//intent for play
			Intent playIntent = new Intent("com.selrirex.streambels.notification.playpause");
			playIntent.setComponent(serviceName);
			contentView.setOnClickPendingIntent(2131427689, PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			bigContentView.setOnClickPendingIntent(2131427689, PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			//intent for exit
			Intent exitIntent = new Intent("com.selrirex.streambels.notification.exit");
			exitIntent.setComponent(serviceName);
			contentView.setOnClickPendingIntent(2131427690, PendingIntent.getService(this, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			bigContentView.setOnClickPendingIntent(2131427690, PendingIntent.getService(this, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT));			
			
			// Only audio and video set the text views; images keep whatever text the layout has.
			if (mediaType == MediaType2.AUDIO) {
				contentView.setTextViewText(R.id.title, title);
				contentView.setTextViewText(2131427519, currentMedia.getAudioMedia().getArtist());
				bigContentView.setTextViewText(R.id.title, title);
				bigContentView.setTextViewText(2131427519, currentMedia.getAudioMedia().getArtist());	
			} else if (mediaType == MediaType2.VIDEO) {
				contentView.setTextViewText(R.id.title, title);
				contentView.setTextViewText(2131427519, " ");
				bigContentView.setTextViewText(R.id.title, title);
				bigContentView.setTextViewText(2131427519, " ");
			}
			contentView.setTextColor(R.id.title, Color.WHITE);
			contentView.setTextColor(2131427519, Color.WHITE);

			Intent resultIntent = new Intent(this, DevicesActivity.class);
			// Tapping the notification opens DevicesActivity in a cleared task with the
			// "openplayer" extra; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for it.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			resultIntent.putExtra("openplayer", 1);
		    PendingIntent resultPendingIntent =
		        PendingIntent.getActivity(
		        this,
		        0,
		        resultIntent,
		        PendingIntent.FLAG_CANCEL_CURRENT
		    );

			notification = new NotificationCompat.Builder(this).build();
			notification.contentView = contentView;
			notification.icon = 2130837914;
			// Marked ongoing so the user cannot swipe it away while the service runs.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = resultPendingIntent;
			
			// The expanded layout is attached only from Jelly Bean on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification.bigContentView = bigContentView;
			}
			notification.tickerText = title;
		    new Handler(Looper.getMainLooper()).post(new NotificationUpdateRunnable(this,mediaType, currentMedia, notification));
		}
	    
		return notification;
	}

	private void showIdleNotification(String message) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				2130903171);
		contentView.setTextViewText(2131427691,
				getString(2131099690));
		contentView.setTextViewText(2131427692, message);
		Intent exitIntent = new Intent("com.selrirex.streambels.notification.exit");
		ComponentName serviceName = new ComponentName(this, MediaService.class);
		exitIntent.setComponent(serviceName);
		contentView.setOnClickPendingIntent(2131427690, PendingIntent.getService(this, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent intent = new Intent(this, DevicesActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(this)
					.setContentIntent(pendingIntent)
					.setSmallIcon(2130837914)
					.setWhen(System.currentTimeMillis()) // Automatic time
					.setAutoCancel(false).setContentTitle("AllConnect")
					.setContentText(message)
					.setContent(contentView)
					.getNotification();
		// Calls startForeground itself, so the service stays in the foreground while idle.
		startForeground(1, notification);
	}

	private void startLocalPositionTimer() {
		// Cancels any running timer first so only one poll timer exists; the first poll runs at
		// once and then every 1000 ms.
		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer.purge();
			positionTimer = null;
		}
		MediaService.acquireWakeLock();
		positionTimer = new Timer();
		positionTimer.schedule(new PositionPollTask(), 0l, 1000l);
	}

	private void stopLocalPositionTimer() {
		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer.purge();
			positionTimer = null;
		}
		// Releases the wake lock even when no timer was running.
		MediaService.releaseWakeLock();
	}

	private void startStatusTimer() {
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer.purge();
			statusTimer = null;
		}
		MediaService.acquireWakeLock();
		statusTimer = new Timer();
		statusTimer.schedule(new PlayerStatusTask(), 0l, 1000l);
	}

	private void stopStatusTimer() {
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer.purge();
			statusTimer = null;
		}
		MediaService.releaseWakeLock();
	}
	
	public static void acquireWakeLock() {
		// Does nothing before onCreate has created the lock.
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}
	
	public static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	/**
	 * Transforms AllPlay player state to a more generic media status report
	 */
	private PlaybackStatus toMediaStatus(AllPlayDevice allPlay) {
		PlaybackStatus status = null;
		PlaybackState

bufferingState = null;
		if (allPlay != null) {
			// Maps each known AllPlay state; any state not listed leaves the value null, which
			// becomes ERROR below.
			switch (allPlay.getPlayerState()) {
			case PLAYING:
				bufferingState = PlaybackState.PLAYING;
				break;
			case BUFFERING:
				bufferingState = PlaybackState.BUFFERING;
				break;
			case PAUSED:
				bufferingState = PlaybackState.PAUSED;
				break;
			case STOPPED:
				bufferingState = PlaybackState.STOPPED;
				break;
			}
			if (bufferingState == null) {
				bufferingState = PlaybackState.ERROR;
			}
			int duration = allPlay.getDuration();
			// Needs a positive duration, so an unknown length of 0 never sets the flag; this
			// method sets the flag but never clears it.
			if (duration > 0 && duration - 10000 <= allPlay.getCurrentPosition()) {
				Log.v(TAG, "AllPlayIsFinishing set to true in update task");
				allPlayFinishing = true;
			}
			// Clamps the reported position to the duration. Example: position 205000 with duration
			// 200000 is reported as 200000.
			int pos = allPlay.getCurrentPosition() >= duration ? duration : allPlay.getCurrentPosition();
			
			Log.d(TAG, String.format("Current pos: %d Duration: %d report pos: %d", allPlay.getCurrentPosition(), duration, pos));
			
			status = new PlaybackStatus(0, pos, duration, getAllPlayVolumePercent(), bufferingState, false);
		}
		return status;
	}

	/**
	 * Sets the reference to the actual playback sessions
	 * @param type The type 
	 * @param session The object that describes the playback device, protocol etc.
	 */
	public void setDevice(MediaType2 type, StreamControl session) {
		// A null type stores nothing.
		if (type == MediaType2.AUDIO) {
			audioDevice = session;
		}
		else if (type == MediaType2.VIDEO) {
			videoDevice = session;
		}
		else if (type == MediaType2.IMAGE){
			imageDevice = session;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, String.format("onStartCommand(this=%s, flags=%d, startId=%d)", this.toString(),flags,startId));
		ErrorReporter.log(TAG + String.format("-onStartCommand(this=%s, flags=%d, startId=%d)", this.toString(),flags,startId));
		instance = this;

		if (phoneStateListener == null) {
			telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			phoneStateListener = new PhoneStateHandler(this);
			// Registers for call state only once, because phoneStateListener is non-null after the
			// first start.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// A null intent skips all action handling and returns START_STICKY, while an intent
		// without an action returns START_STICKY_COMPATIBILITY.
		if (intent != null) {
			String action = intent.getAction();
			System.out.println("action is " + action);
			if (action == null) {
				return START_STICKY_COMPATIBILITY;
			}

			// Exit tells the app through a broadcast, removes the foreground notification and
			// stops the service, which leads to onDestroy.
			if (action.equals("com.selrirex.streambels.notification.exit")) {
				Log.d(TAG, "Exit from notification");
				Intent exitIntent = new Intent("com.selrirex.streambels.exit");
				sendBroadcast(exitIntent);
				stopForeground(true);
				mNotificationManager.cancel(1);
				MediaService.this.stopSelf();
			} else if (action.equals("com.selrirex.streambels.notification.next")) {
				// Next song, show an error when at the last index.
				if (getCurrentMediaType() == MediaType2.AUDIO) {
					try {
						nextMedia2(MediaType2.AUDIO, StreambelsApplication.getCurrentSourceList());
					} catch (IllegalStateException e) {
						Log.d(TAG, e.toString());
						Toast.makeText(getApplicationContext(), 2131099800,
						        Toast.LENGTH_SHORT).show();
					}
				} 
				// Next image: without sources if not playing, otherwise on the current sources.
				else if (getCurrentMediaType() == MediaType2.IMAGE) {
					try {
						// When the image is not playing, no sources are passed, so only the index,
						// notification and UI change.
						if (getInstance().getMediaStatus() == null || getInstance().getMediaStatus().getState() != PlaybackState.PLAYING) {
							getInstance().nextMedia2(MediaType2.IMAGE, null);
						} else {
							getInstance().nextMedia2(MediaType2.IMAGE, StreambelsApplication.getCurrentSourceList());
						}
					} catch(IllegalStateException e) {
						Log.d(TAG, e.toString());
						Toast.makeText(getApplicationContext(), 2131099801,
						        Toast.LENGTH_SHORT).show();
					}
				}
			} else if (action.equals("com.selrirex.streambels.notification.previous")) {
				// Previous song, show an error when at the first index.
				if (getCurrentMediaType() == MediaType2.AUDIO) {
					try {
						prevMedia2(MediaType2.AUDIO, StreambelsApplication.getCurrentSourceList());
					} catch (IllegalStateException e) {
						Log.d(TAG, e.toString());
						Toast.makeText(getApplicationContext(), 2131099812,
						        Toast.LENGTH_SHORT).show();
					}
				}
				// Previous image: without sources if not playing, otherwise on the current sources.
				else if (getCurrentMediaType() == MediaType2.IMAGE) {
					try {
						if (getInstance().getMediaStatus() == null || getInstance().getMediaStatus().getState() != PlaybackState.PLAYING) {
							getInstance().prevMedia2(MediaType2.IMAGE, null);
						} else {
							getInstance().prevMedia2(MediaType2.IMAGE, StreambelsApplication.getCurrentSourceList());
						}
					} catch(IllegalStateException e) {
						Log.d(TAG, e.toString());
						Toast.makeText(getApplicationContext(), 2131099813,
						        Toast.LENGTH_SHORT).show();				
					}
				}
			} else if (action.equals("com.selrirex.streambels.notification.playpause")) {
				// Audio: toggle playback, or load the current song again if there is nothing to toggle.
				if (getCurrentMediaType() == MediaType2.AUDIO) {
					// Toggles when a status exists and PlaybackUtils.needsReload() returns false;
					// otherwise the current audio item is loaded again on the current source.
					if (getInstance().getMediaStatus() != null && !PlaybackUtils.needsReload()) {
						getInstance().playPause2(getDeviceFor(MediaType2.AUDIO));
					} else {
						MediaInfo currentMedia = getInstance().getCurrentMediaInfo(MediaType2.AUDIO);
						if (currentMedia != null) {
							getInstance().loadMediaWithoutAppending2(currentMedia, MediaType2.AUDIO, StreambelsApplication.getCurrentSource());
						}
					}
				} 
				// Video: toggle playback, or load the current video again if there is no session.
				else if (getCurrentMediaType() == MediaType2.VIDEO) {
					// With a video session the action toggles it; without one the current video is
					// loaded again through loadMedia2, which appends it to the queue.
					if (videoDevice != null) {
						getInstance().playPause2(videoDevice);
					} else {
						MediaInfo currentMedia = getInstance().getCurrentMediaInfo(MediaType2.VIDEO);
						if (currentMedia != null) {
							getInstance().loadMedia2(currentMedia, MediaType2.VIDEO, StreambelsApplication.getCurrentSource());
						}
					}
				}
				// Image: pause if playing, otherwise resume the slideshow or show the current image again.
				else if (getCurrentMediaType() == MediaType2.IMAGE && mediaStatus != null) {
					if (getInstance().isSlideshowActive()) {
						// Both branches pause while PLAYING; they differ only in how a paused
						// image continues.
						if (mediaStatus.getState() == PlaybackState.PLAYING) {
							getInstance().pauseSlideShow2();
						} else {
							getInstance().resumeSlideShow2();
						}
					} else {
						if (mediaStatus.getState() == PlaybackState.PLAYING) {
							getInstance().pauseSlideShow2();
						} else {
							int index = getInstance().getCurrentIndex(MediaType2.IMAGE);
							// Without a running slideshow, the current image is shown again on the
							// current source with a PLAYING status.
							getInstance().loadMediaFromQueue2(index, MediaType2.IMAGE,	StreambelsApplication.getCurrentSource());
						}
					}
				}
			}
		}
		// If the whole service class is killed due running out of memory
		// the service can be started again using START_STICKY
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		ErrorReporter.log(TAG + "-onDestroy()");
		// Teardown runs in order: stop call-state events, select the local source, disconnect
		// connections, clean up for the device type, shut down the config, stop the timers,
		// release the player, end the slideshow, clear the queues, and release the wake lock last.
		if (phoneStateListener != null && telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		StreambelsApplication.setSelectedSource(MediaSource.LOCAL);

		try {
			// Here disconnect from all sources to make sure they get disposed
			// properly
			ConnectionManager.getInstance().disconnectAll();
		} catch (VolumeException e1) {
			Log.d(TAG, e1.toString());
		}

		// Receiver and FireTV sources are removed from the config and cleared; only this branch
		// disconnects an AllPlay device.
		if (StreambelsApplication.getCurrentSource() != null &&
				(StreambelsApplication.getCurrentSource().getDeviceType() == DeviceType.ALLCONNECT_RECEIVER
						|| StreambelsApplication.getCurrentSource().getDeviceType() == DeviceType.FIRETV)) {
			Log.d(TAG, StreambelsApplication.getCurrentSource().getDeviceName());
			ServiceConfig.getInstance().removeDevice(
					StreambelsApplication.getCurrentSource());
			StreambelsApplication.setCurrentSource(null);

			if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY && StreambelsApplication.getAllPlayDevice() != null) {
				stopStatusTimer();
				StreambelsApplication.getAllPlayDevice().disconnect();
			}
		} else {
			try {
				ServiceConfig.getInstance().disconnectAll();
			} catch (ServiceException e) {
			}
		}
		try {
			ServiceConfig.getInstance().shutdown();
		} catch (ServiceException e) {
		}

		stopLocalPositionTimer();
		stopStatusTimer();
		// The player is reset and released after stopping; the static reference is kept.
		if (localPlayer != null) {
			if (localPlayer.isPlaying()) {
				localPlayer.stop();
			}
			localPlayer.reset();
			localPlayer.release();
		}

		stopSlideShow2();
		clearQueues();

		releaseWakeLock();
	}

	private void clearQueues() {
		// Empties all queues and returns each index to -1 and the type to null.
		audioQueue.clear();
		imageQueue.clear();
		videoQueue.clear();
		audioIndex = -1;
		imageIndex = -1;
		videoIndex = -1;
		currentMediaType = null;
	}
	
	public RepeatMode getRepeatMode() {
		return repeatMode;
	}
	
	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public boolean isShuffleEnabled() {
		return shuffleEnabled;
	}

	public void setShuffleEnabled(boolean isEnabled) {
		this.shuffleEnabled = isEnabled;
	}
	
	/**
	 * Only the upper bound is checked, so the index must not be negative; -1 reaches List.get and
	 * throws IndexOutOfBoundsException.
	 */
	private MediaInfo getMediaAt(int index, MediaType2 mediaType) {
		MediaInfo at = null;
		switch (mediaType) {
		case AUDIO:
			if (audioQueue.size() > index) {
				at = audioQueue.get(index);
			}
			break;
		case VIDEO:
			if (videoQueue.size() > index) {
				at = videoQueue.get(index);
			}
			break;
		case IMAGE:
			if (imageQueue.size() > index) {
				at = imageQueue.get(index);
			}
			break;
		}
		return at;
	}
	
	public void clearShuffleHistory() {
		// Starts a new shuffle round, in which every position can be picked again.
		shuffleHistory.clear();
	}

	public void handleDeviceChange2() {
		Log.d(TAG, "handleDeviceChange()");
		if (getCurrentMediaType() == MediaType2.AUDIO) {
			if(StreambelsApplication.getCurrentSource() != null) {
				// A valid session moves to the new source list so playback continues there.
				if (audioDevice != null && audioDevice.isValid()) {
					try {
						Log.d(TAG, "Handle device change changing device");
						ConnectionManager.getInstance().moveToSources(audioDevice, StreambelsApplication.getCurrentSourceList());
					} catch (VolumeException e) {
						e.printStackTrace();
					}
				}
				else {
					// Local -> some device
					MediaInfo currentMedia = getCurrentMediaInfo(MediaType2.AUDIO);
					long position = 0;
					if (getMediaStatus() != null) {
						position = getMediaStatus().getProgress();
					}
					if (currentMedia != null) {
						// Moving from local to a device: the local player stops first, and
						// playback starts on the new sources from the saved progress.
						localStop();
						MediaService.acquireWakeLock();
						try {
							StreamControl task = ConnectionManager.getInstance().playFrom(currentMedia, this,
									StreambelsApplication.getCurrentSourceList(), position);
							setDevice(MediaType2.AUDIO, task);
						} catch (VolumeException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else {
				// Some device -> local
				MediaInfo currentMedia = getCurrentMediaInfo(MediaType2.AUDIO);
				long position = 0;
				if (getMediaStatus() != null) {
					position = getMediaStatus().getProgress();
				}
				if (currentMedia != null) {
					// Moving from a device to local: for a local item that is not from Dropbox,
					// loadLocalPlayer2 has already started the player, so the toggle below leaves
					// it paused at the saved position.
					startOnDevice(currentMedia, MediaType2.AUDIO, position);
					playPause2(null);
				}
			}
		}
		else if (getCurrentMediaType() == MediaType2.VIDEO && StreambelsApplication.getCurrentSource() != null) {
			if (videoDevice != null && videoDevice.isValid()) {
				try {
					Log.d(TAG, "Handle device change changing device");
					ConnectionManager.getInstance().moveToSources(videoDevice, StreambelsApplication.getCurrentSourceList());
				} catch (VolumeException e) {
					e.printStackTrace();
				}
			}
			else {
				// Local -> some device
				MediaInfo currentMedia = getCurrentMediaInfo(MediaType2.VIDEO);
				long position = 0;
				if (getMediaStatus() != null) {
					position = getMediaStatus().getProgress();
				}
				if (currentMedia != null) {
					MediaService.acquireWakeLock();
					try {
						StreamControl task = ConnectionManager.getInstance().playFrom(currentMedia, this,
								StreambelsApplication.getCurrentSourceList(), position);
						setDevice(MediaType2.VIDEO, task);
					} catch (VolumeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private int startOnDevice(MediaInfo mediaInfo, MediaType2 mediaType, long position) {
		// Like startPlaybackForRoute, but passes the resume position to the local player; the
		// AllPlay route starts from position 0.
		int returnValue = RESULT_FAILED;
		if(mediaInfo != null && mediaType != null){
			if (StreambelsApplication.getPlaybackTarget() == PlaybackTarget.ALLPLAY) {
				if (mediaType == MediaType2.AUDIO) {
					startAllPlayPlayback(mediaInfo);
					broadcastUpdateUi();
					Notification notification = buildNotification(mediaType);
					if(notification != null){
						startForeground(1, notification);
					}
					setDevice(mediaType, null);
					currentMediaType = mediaType;
					returnValue = RESULT_ALLPLAY;
				}
			}
			else {
				loadLocalPlayer2(mediaInfo, position);
				broadcastUpdateUi();
				Notification notification = buildNotification(mediaType);
				if(notification != null){
					startForeground(1, notification);
				}
				setDevice(mediaType, null);
				currentMediaType = mediaType;
				returnValue = RESULT_LOCAL;
			}
		}
		return returnValue;
	}
}
