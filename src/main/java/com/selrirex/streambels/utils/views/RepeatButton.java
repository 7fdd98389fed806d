/*
 * An image button that steps through three repeat modes: 0 is off, 1 is one and 2 is all. Each
 * click advances the mode, swaps the button image for that mode and merges a matching custom
 * drawable state into its state set. The mode is held in mState and changed only through setState
 * or cycleState, and both end by calling refreshImage.
 */
package com.selrirex.streambels.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.selrirex.streambels.R;

public class RepeatButton extends ImageButton {
	private static final int[] repeatOffAttrs = {R.attr.state_repeat_off };
	private static final int[] repeatOneAttrs = {R.attr.state_repeat_one };
	private static final int[] repeatAllAttrs = {R.attr.state_repeat_all };
	private int mState = 0;

	public RepeatButton(Context context) {
		super(context);
		this.setImageResource(R.drawable.button_repeat_video_selector);
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	public RepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setImageResource(R.drawable.button_repeat_video_selector);
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	public RepeatButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setImageResource(R.drawable.button_repeat_video_selector);
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	public boolean performClick() {
		// The mode advances before super.performClick, so click listeners that call getState read
		// the new mode.
		this.cycleState();
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Space is reserved for three extra states, but each call merges only the one attribute
		// that matches the current mode.
		final int[] cycleStateSet = super.onCreateDrawableState(extraSpace + 3);
		if (this.mState == 0) {			
			mergeDrawableStates(cycleStateSet, repeatOffAttrs);
		} else if (this.mState == 1) {
			mergeDrawableStates(cycleStateSet, repeatOneAttrs);
		} else if (this.mState == 2) {
			mergeDrawableStates(cycleStateSet, repeatAllAttrs);
		}

		return cycleStateSet;
	}

	/**
	 * Set the state.
	 * @param state - 0 = off, 1 = one, 2 = all
	 */
	public void setState(int state) {
		// Values outside 0 to 2 leave the mode unchanged, but the image is still refreshed.
		if (state > -1 && state < 3) {
			this.mState = state;
		}
		this.refreshImage();
	}

	/**
	 * Get the current state.
	 * @return int - 0 = off, 1 = one, 2 = all
	 */
	public int getState() {
		return this.mState;
	}

	/**
	 * Switch state.
	 */
	public void cycleState() {
		this.mState = this.mState + 1;
		// Wraps past the last mode. For example, all (2) becomes 3 and is reset to off (0).
		if (this.mState > 2)
			this.mState = 0;
		this.refreshImage();
	}

	/**
	 * Force update the image based upon currently set state.
	 */
	public void refreshImage() {
		// There is no default case, because setState and cycleState keep mState within 0 to 2.
		switch(this.mState) {
		case 0:
			this.setImageResource(R.drawable.button_repeat_video_selector);
			break;
		case 1:
			this.setImageResource(R.drawable.button_repeat_one_video_selector);
			break;
		case 2:
			this.setImageResource(R.drawable.button_repeat_video_selector_all);
			break;
		}
	}
}
