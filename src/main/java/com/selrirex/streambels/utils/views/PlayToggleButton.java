package com.selrirex.streambels.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import com.selrirex.streambels.R;

/**
 * Play/toggle button
 * Automatically handles switching of state and configuring the drawing.
 * 
 */
public class PlayToggleButton extends ImageButton {
	private static final int[] stateOnAttrs = { R.attr.state_on };
	private static final int[] stateOffAttrs = { R.attr.state_off };
	/**
	 * False means paused, so a new button starts on the play image.
	 */
	private boolean playing = false;

	public PlayToggleButton(Context context) {
		super(context);
		this.setImageResource(R.drawable.button_play_video_selector);
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	public PlayToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setImageResource(R.drawable.button_play_video_selector);
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	public PlayToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setImageResource(R.drawable.button_play_video_selector);
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	/**
	 * The state flips before the superclass notifies click listeners, so a listener reading
	 * getState sees the new state.
	 */
	@Override
	public boolean performClick() {
		this.toggleState();
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves spare slots in the returned array so the one merged state attribute fits.
		final int[] toggleStateSet = super.onCreateDrawableState(extraSpace + 2);
		// state_on while playing, state_off while paused.
		if (this.playing) {
			mergeDrawableStates(toggleStateSet, stateOnAttrs);
		} else {
			mergeDrawableStates(toggleStateSet, stateOffAttrs);
		}

		return toggleStateSet;
	}

	/**
	 * Set the state.
	 * @param state - true to play, false to pause.
	 */
	public void setState(boolean state) {
		// Unlike a click, this runs no click listener; it only stores the state and swaps the
		// image.
		this.playing = state;
		this.refreshImage();
	}

	/**
	 * Get the current state.
	 * @return boolean - true playing, false paused.
	 */
	public boolean getState() {
		return this.playing;
	}

	/**
	 * Switch state.
	 */
	public void toggleState() {
		Log.d("PlayButton", "nextState()");
		if (this.playing)
			this.playing = false;
		else
			this.playing = true;

		this.refreshImage();
	}

	/**
	 * Force update the image based upon currently set state.
	 */
	public void refreshImage() {
		// The image offers the next action: pause while playing, play while paused.
		if (this.playing) {
			this.setImageResource(R.drawable.button_pause_video_selector);
		} else {
			this.setImageResource(R.drawable.button_play_video_selector);
		}
	}
}
