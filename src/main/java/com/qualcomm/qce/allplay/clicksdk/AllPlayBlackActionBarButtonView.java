/*
 * Action bar AllPlay button whose normal image is the black drawable; the checked image and
 * animation background come unchanged from the action bar parent.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

/**
 * Set the black action bar button.
 */
public class AllPlayBlackActionBarButtonView extends AllPlayActionBarButtonView {
	public AllPlayBlackActionBarButtonView(final Context context) {
		super(context);
	}
    
	public AllPlayBlackActionBarButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
	}
	
    @Override
    public void setNormalImage() {
        setImageResource(R.drawable.btn_allplay_actionbar_normal_black);
    }
}
