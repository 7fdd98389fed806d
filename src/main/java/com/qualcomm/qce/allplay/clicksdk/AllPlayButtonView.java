/*
 * Image button that, when clicked, builds an AllPlay dialog and posts a task to show it, unless
 * the view's busy flag is set. Every instance adds itself to a static shared list while attached
 * to a window and registers with the AllPlay manager on each attach. Animation requests are posted
 * to the view's message queue as task objects. Subclasses change only the look, by overriding the
 * three image and background setters.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.Vector;

import unnamed.AllPlayDismissListener;
import unnamed.ShowDialogTask;
import unnamed.AnimationTask;
import unnamed.StartAnimationTask;
import unnamed.StopAnimationTask;
import unnamed.AllPlayManager;
import unnamed.AllPlayDialog;
import unnamed.R;

/**
 * Image button that opens the AllPlay dialog when clicked.
 */
public class AllPlayButtonView extends ImageButton implements View.OnClickListener {
	/**
	 * Shared by all instances and kept current by attach and detach; each Vector method is
	 * synchronized on its own.
	 */
	static Vector<AllPlayButtonView> attachedViews = new Vector<AllPlayButtonView>();

	private Context mContext;

	private AlertDialog dialog;

	public static AlertDialog getDialog(AllPlayButtonView view) {
		return view.dialog;
	}

	public AllPlayButtonView(final Context context) {
		super(context);
		initialize(context);
	}

	public AllPlayButtonView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Read by onClick to suppress the dialog, and set from outside through the static setBusy.
	 */
	private Boolean busy = false;

	public static void setBusy(AllPlayButtonView view, Boolean busy) {
		view.busy = busy;
	}

	public static Boolean isBusy(AllPlayButtonView view) {
		return view.busy;
	}

	/**
	 * Handle the click on the button and show the AllPlay dialog unless busy.
	 * 
	 * @param v The button view that was clicked
	 */
	@Override
	public void onClick(final View v) {
		synchronized (busy) {
			if (busy == false) {
				dialog = new AllPlayDialog(mContext);
				dialog.setOnDismissListener(new AllPlayDismissListener(this));
				// The dialog is only built here and is shown later by the posted task, after the
				// click handler returns. The dismiss listener is attached first, so it is in place
				// before the dialog can appear.
				post(new ShowDialogTask(this));
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedViews.add(this);
		// Runs on each attach, so a view that is reattached registers again.
		AllPlayManager.getInstance().registerView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedViews.remove(this);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	/**
	 * Gets all of the AllPlayButtonView objects currently attached to a window.
	 * 
	 * @return List of AllPlayButtonViews
	 */
	public static Vector<AllPlayButtonView> getAllPlayButtonViews() {
		// Returns the shared Vector itself, not a copy, so callers see later attach and detach
		// changes.
		return attachedViews;
	}

	public void postAnimation(boolean animation) {
		this.post(new AnimationTask(this, animation));
	}

	public void startAnimation() {
		this.post(new StartAnimationTask(this));
	}

	public void stopAnimation() {
		this.post(new StopAnimationTask(this));
	}

	private void initialize(final Context context) {
		mContext = context;
		setOnClickListener(this);
	}

	public static void setAnimation(AllPlayButtonView view, boolean animation) {
		view.animate(animation);
	}

	/**
	 * With animation on, the checked image is set only when the view has no background yet. With
	 * animation off, a stop task is posted instead of stopping at once.
	 */
	private void animate(boolean animation) {
		if (animation) {
			if (this.getBackground() == null) {
				setCheckedImage();
			}
		} else {
			stopAnimation();
		}
	}

	public void setCheckedImage() {
		setImageResource(R.drawable.btn_allplay_checked);
	}

	public void setNormalImage() {
		setImageResource(R.drawable.btn_allplay_normal_white);
	}

	public void setAnimationBackground() {
		setBackgroundResource(R.drawable.allplay_button_anim);
	}
}
