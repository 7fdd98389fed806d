/*
 * Action bar AllPlay button that replaces the parent's gray normal image with the white drawable
 * and keeps the action bar checked image and animation background.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

/**
 * Set the 'normal' action bar image to the white one.
 */
public class AllPlayWhiteActionBarButtonView extends AllPlayActionBarButtonView {
	public AllPlayWhiteActionBarButtonView(final Context context) {
		super(context);
	}
    
	public AllPlayWhiteActionBarButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
	}
	
    @Override
    public void setNormalImage() {
        setImageResource(R.drawable.btn_allplay_actionbar_normal_white);
    }
}
