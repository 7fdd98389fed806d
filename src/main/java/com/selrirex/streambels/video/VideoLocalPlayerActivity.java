package com.selrirex.streambels.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;
import com.selrirex.streambels.StreambelsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import unnamed.SystemUiVisibilityListener;
import unnamed.SurfaceTouchListener;
import unnamed.VideoCompletionListener;
import unnamed.SeekBarListener;
import unnamed.HideControlsTask;
import unnamed.ProgressUpdater;

/**
 * The activity that contains the video player seen when playing a local video.
 */
public class VideoLocalPlayerActivity extends Activity implements View.OnClickListener {
	private static final String TAG = VideoLocalPlayerActivity.class.getSimpleName();

	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private PowerManager.WakeLock wakeLock;
	private TextView timeLabel;
	private TextView durationLabel;
	private int position;
	private Timer progressTimer;
	/**
	 * Path, start position and media info are static. setSource sets them before launch, and every
	 * instance shares them.
	 */
	private static String videoPath;
	private static long startPosition = 0;
	private static MediaInfo mediaInfo;
	private GestureDetector gestureDetector;
	private int height;
	private boolean isWide;
	private RelativeLayout controlsLayout;
	private Timer hideTimer;
	private TimerTask hideTask;
	private SeekBar seekBar;

	SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	Date currentTime;

	private Toast volumeToast;

	/**
	 * Set the source and position to play. Should be set before the activity is
	 * started.
	 * @param video - the MediaInfo of the video.
	 * @param startPosition - the position to start.
	 */
	public static void setSource(MediaInfo video, long startPosition) {
		// A null video throws on the next line, before the path or start position change.
		mediaInfo = video;
		videoPath = mediaInfo.getUrl();
		VideoLocalPlayerActivity.startPosition = startPosition;
	}

	/**
	 * Returns the MediaPlayer being used to play the video.
	 * @return MediaPlayer
	 */
	public static MediaPlayer getPlayer(VideoLocalPlayerActivity activity) {
		return activity.mediaPlayer;
	}

	/**
	 * Returns the GestureDetector used for handling events.
	 * @return GestureDetector
	 */
	public static GestureDetector getGestureDetector(VideoLocalPlayerActivity activity) {
		return activity.gestureDetector;
	}

	/**
	 * Returns the controlsLayout
	 * @return RelativeLayout
	 */
	public static RelativeLayout getControlsLayout(VideoLocalPlayerActivity activity) {
		return activity.controlsLayout;
	}

	/**
	 * Stores the playback position in ms.
	 * @param currentPosition - position in ms to store
	 */
	public static int setPosition(VideoLocalPlayerActivity activity, int currentPosition) {
		return activity.position = currentPosition;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.icon:
			Log.d(TAG, "Play button clicked");
			// Pausing keeps the controls on screen, and resuming starts the 4000 ms hide
			// countdown.
			if (getPlayer(this).isPlaying()) {
				getPlayer(this).pause();

				/** Show the controls and don't fade them. */
				revealControls(this);
			} else {
				getPlayer(this).start();

				/** If it's playing make sure the controls start fading. */
				showAndFadeControls(this);
			}
		break;

		default:
			break;
		}

	}

	/**
	 * Play a video on the current media player.
	 * @param startPosition - the position in milliseconds to start the video
	 *            at.
	 */
	public void play(int startPosition) {
		try {
			// Cancel the previous progress timer so only one ticks each second.
			if (progressTimer != null)
				progressTimer.cancel();

			// reset lets the same player be given a source and prepared again from any earlier
			// state.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.prepare();
			// Seek before start, so playback begins at the requested millisecond instead of
			// jumping there.
			mediaPlayer.seekTo(startPosition);
			mediaPlayer.start();
			updateSurfaceSize();

			// The seek bar range is the duration in ms, which matches the ms progress set by
			// updateProgress.
			seekBar.setMax(mediaPlayer.getDuration());
			// Shown as mm:ss in UTC, so 65000 ms reads "01:05". Past an hour the minutes wrap, so
			// 3725000 ms reads "02:05".
			currentTime = new Date(mediaPlayer.getDuration());
			durationLabel.setText(timeFormat.format(currentTime));
			progressTimer = new Timer();
			progressTimer.schedule(new ProgressTask(), 0, 1000);

			fadeControls2();
		} catch (Exception e) {
			System.out.println("can not play video");
			Toast.makeText(this, "Can not play this video", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * Updates the surface size to handle the video source being 16:9
	 */
	private void updateSurfaceSize() {
		// A ratio below 1.5 counts as 4:3. For 640x480, 1.333 - 1.3 = 0.033, not wide. For
		// 1280x720, 1.778 - 1.3 = 0.478, wide.
		if (mediaPlayer.getVideoWidth() * 1.0f / mediaPlayer.getVideoHeight() - 1.3f < 0.2f) {
			isWide = false;
		} else {
			isWide = true;
		}

		// The width follows the screen height. With a height of 720, wide gives 1280 and 4:3 gives
		// 960.
		int newWidth = (int) ((isWide ? 16f / 9 : 4f / 3) * height);
		surfaceView.getHolder().setFixedSize(newWidth, height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_video_local_player);

		gestureDetector = new GestureDetector(this, new GestureListener());

		controlsLayout = (RelativeLayout) this.findViewById(R.id.controls_layout);

		hideTimer = new Timer();

		/** Times are durations, so format them without a local time zone offset. */
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// This must come after the time zone is set, because initViews formats the zero time label
		// at once. In a +05:30 zone, 0 ms would otherwise read "30:00".
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		hideTimer.cancel();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(6);
		decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));

		timeLabel = (TextView) this.findViewById(R.id.time_label);
		durationLabel = (TextView) this.findViewById(R.id.duration_display);
		updateProgress(0);

		// Set the surface view controls
		surfaceView = (SurfaceView) this.findViewById(R.id.local_video_view);
		surfaceView.setOnTouchListener(new SurfaceTouchListener(this));

		// The player is created before the surface callback is added, so surfaceCreated finds a
		// player to attach the display to.
		mediaPlayer = new MediaPlayer();
		SurfaceHolder holder = surfaceView.getHolder();
		// Screen height in pixels. The surface width is derived from it by aspect ratio.
		height = getWindowManager().getDefaultDisplay().getHeight();

		holder.addCallback(new SurfaceCallback());

		surfaceView.setFocusable(true);
		surfaceView.requestFocus();

		mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));

		seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		super.onResume();

		/** Log the app activation event to Facebook. */
		AppEventsLogger.activateApp(this, this.getResources().getString(R.string.fb_id));
	}

	final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			int start = (int) startPosition;
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new VideoCompletionListener(VideoLocalPlayerActivity.this));
				start = position;
			}
			if (getPlayer(VideoLocalPlayerActivity.this) != null) {
				getPlayer(VideoLocalPlayerActivity.this).setDisplay(arg0);
				getPlayer(VideoLocalPlayerActivity.this).setScreenOnWhilePlaying(true);
			}

            /** Acquire a partial wake lock so the CPU keeps running. */
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Service");			
			wakeLock.acquire();

			// Playback starts only once the surface exists, from the static start position in ms,
			// or from the saved position when the surface is recreated.
			play(start);
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (progressTimer != null)
				progressTimer.cancel();
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			if (getPlayer(VideoLocalPlayerActivity.this) != null) {
				// Saves the position, then releases the player. After this, getPlayer returns
				// null.
				setPosition(VideoLocalPlayerActivity.this, getPlayer(VideoLocalPlayerActivity.this).getCurrentPosition());
				getPlayer(VideoLocalPlayerActivity.this).reset();
				getPlayer(VideoLocalPlayerActivity.this).release();
				mediaPlayer = null;
			}
		}
	}

	public class ProgressTask extends TimerTask {
		@Override
		public void run() {
			// The timer runs on its own thread, and views may only be touched on the UI thread.
			runOnUiThread(new ProgressUpdater(VideoLocalPlayerActivity.this));
		}
	}

	/**
	 * Updates the time played label with the current time in the stream.
	 * @param currentTime
	 */
	public void updateProgress(long currentTime) {
		SeekBar seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
		this.currentTime = new Date(currentTime);
		timeLabel.setText(timeFormat.format(this.currentTime));
		// Progress is in ms; the int cast covers up to 2147483647 ms, about 24.8 days.
		seekBar.setProgress((int) currentTime);
	}

	public void stop(View view) {
		this.finish();
	}

	/**
	 * Reveal the controls
	 */
	@SuppressLint("NewApi")
	private void showControls2() {
		Log.d(TAG, "showControls()");
		controlsLayout.setVisibility(View.VISIBLE);

		/** Clear the hide-navigation flag. */
		getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		// Cancel any pending hide so the controls stay visible.
		if (hideTask != null) {
			hideTask.cancel();
			hideTimer.purge();
		}
	}

	/**
	 * Reveal the controls then fade them to invisible.
	 */
	private void fadeControls2() {
		Log.d(TAG, "fadeControls()");
		controlsLayout.setVisibility(View.VISIBLE);

		// Only the latest countdown may hide the controls, so each call restarts the full 4000 ms
		// wait.
		if (hideTask != null) {
			hideTask.cancel();
			hideTimer.purge();
		}

		// A TimerTask can be scheduled only once, so every countdown needs a new one.
		hideTask = new HideControlsTask(this);

		hideTimer.schedule(hideTask, 4000);
	}

	/**
	 * GestureListener for handling click events on the surface view being viewed.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Uses the ratio opposite to the current isWide and then flips it, so each double tap
			// switches between the 16:9 and 4:3 widths.
			int newWidth = (int) ((isWide ? 4f / 3 : 16f / 9) * height);
			surfaceView.getHolder().setFixedSize(newWidth, height);

			isWide = !isWide;

			showAndFadeControls(VideoLocalPlayerActivity.this);
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			showAndFadeControls(VideoLocalPlayerActivity.this);
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Reveal the controls then fade them to invisible.
	 */
	public static void showAndFadeControls(VideoLocalPlayerActivity activity) {
		activity.fadeControls2();
	}

	/**
	 * Reveal the controls without fading them.
	 */
	public static void revealControls(VideoLocalPlayerActivity activity) {
		activity.showControls2();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed so the system volume doesn't change as well. Other keys go to
		// the superclass.
		boolean handled = true;
		// The source volume moves in steps of 2.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			/** Lower the current source's volume if there is one,
			 *otherwise the master volume. */
			if (StreambelsApplication.getCurrentSource() != null)
				StreambelsApplication.setCurrentVolume(StreambelsApplication.getCurrentVolume() - 2);
			else
				StreambelsApplication.volumeDown();
			showVolumeToast();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			/** Raise the current source's volume if there is one,
			 *otherwise the master volume. */
			if (StreambelsApplication.getCurrentSource() != null)
				StreambelsApplication.setCurrentVolume(StreambelsApplication.getCurrentVolume() + 2);
			else
				StreambelsApplication.volumeUp();
			showVolumeToast();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Shows the volume toast popup notification.
	 */
	private void showVolumeToast() {
		Toast toast = null;

		// One toast is reused so that repeated key presses update it instead of queueing new ones.
		if (volumeToast == null)
			volumeToast = createVolumeToast();
		else
			try {
				/** Used to catch the toast notice that was previously canceled */
				volumeToast.getView().isShown();
			} catch (Exception e) {
				volumeToast = createVolumeToast();
			}
		toast = volumeToast;

		View toastView = toast.getView();
		((TextView) toastView.findViewById(R.id.volumeValue)).setText(Integer.toString(StreambelsApplication.getCurrentVolume()));
		SeekBar seekBar = (SeekBar) toastView.findViewById(R.id.volumeBar);
		// The volume bar range is 0 to 100.
		seekBar.setMax(100);
		seekBar.setProgress(StreambelsApplication.getCurrentVolume());

		toast.show();
	}

	/**
	 * Sets up the volume toast.
	 * @return Toast
	 */
	private Toast createVolumeToast() {
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.streambels_volume_toast,
				(ViewGroup) this.findViewById(R.id.toast_layout_root));

		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
		// Shown 300 px below the top edge and centred horizontally.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
		toast.setDuration(Toast.LENGTH_LONG);
		return toast;
	}
}
