package com.selrirex.streambels.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;
import com.selrirex.streambels.R;
import com.selrirex.streambels.StreambelsApplication;

import unnamed.MediaType2;
import unnamed.VideoPlayerFragment;
import unnamed.ErrorReporter;

/**
 * Hosts the player fragment for the current video and shows a volume flyout when the volume keys
 * are pressed.
 */
public class VideoPlayerActivity extends FragmentActivity {

	private Toast volumeToast;
	private String orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("VideoPlayerActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);

		// Set themes		
		FrameLayout fl = (FrameLayout) findViewById(R.id.main_container);
		int resource = StreambelsApplication.getThemeIcon();
		fl.setBackgroundResource(resource);

		/** If the app is running on a phone it should only be portrait. */
		orientation = this.getResources().getString(R.string.orientation);
		// Any other orientation value leaves the orientation unlocked by this activity.
		if ("phone-portrait".equals(orientation)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}

		VideoPlayerFragment framePlayer = new VideoPlayerFragment();		
		// Records whether the media service exists, for error reports.
		if (MediaService.getInstance() == null) {
			ErrorReporter.log("VideoPlayerActivityMediaService.getInstance() == null");
		} else {
			ErrorReporter.log("VideoPlayerActivity" + String.format("MediaService.getInstance()=%s)", MediaService.getInstance().toString()));
		}

		// The fragment gets the media service's current video before it is attached, none without
		// the service.
		MediaInfo currentVideoInfo = MediaService.getInstance() == null ? null : MediaService.getInstance().getCurrentMediaInfo(MediaType2.VIDEO);
		((VideoPlayerFragment) framePlayer).setMediaInfo(currentVideoInfo);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_container, framePlayer).commit();
	}

	/** Used to set up the volume flyout */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed so the system volume doesn't change as well. Other keys go to
		// the superclass.
		boolean handled = true;
		// The source volume moves in steps of 2.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			/** Lower the current source's volume if there is one, otherwise the master volume. */
			if (StreambelsApplication.getCurrentSource() != null)
				StreambelsApplication.setCurrentVolume(StreambelsApplication.getCurrentVolume() - 2);
			else
				StreambelsApplication.volumeDown();
			this.showVolumeToast();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			/** Raise the current source's volume if there is one, otherwise the master volume. */
			if (StreambelsApplication.getCurrentSource() != null)
				StreambelsApplication.setCurrentVolume(StreambelsApplication.getCurrentVolume() + 2);
			else
				StreambelsApplication.volumeUp();
			this.showVolumeToast();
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

		// One toast is reused so that repeated presses update it rather than queueing new ones.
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
		// The volume bar range is 0 to 100, set again on each show.
		seekBar.setMax(100);
		seekBar.setProgress(StreambelsApplication.getCurrentVolume());

		toast.show();
	}		

	@Override
	public void onResume() {
		// Activation is logged on every resume, not only at creation.
		super.onResume();
		Log.d("VideoPlayerActivity", "onResume()");

		/** Log the app activation event to Facebook. */
		AppEventsLogger.activateApp(this, this.getResources().getString(R.string.fb_id));
	}

	/**
	 * Sets up the volume toast.
	 * @return Toast
	 */
	private Toast createVolumeToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.streambels_volume_toast, (ViewGroup) findViewById(R.id.toast_layout_root));		

		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
		// Shown 300 px below the top edge and centred horizontally.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
		toast.setDuration(Toast.LENGTH_LONG);
		return toast;
	}
}
