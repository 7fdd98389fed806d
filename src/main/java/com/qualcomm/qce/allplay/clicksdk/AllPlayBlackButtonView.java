/*
 * Standard AllPlay button that differs from its parent only in the normal image, which becomes the
 * black drawable; click handling, dialog and animation are inherited.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

/**
 * Set the 'normal' image to the black one.
 */
public class AllPlayBlackButtonView extends AllPlayButtonView {
	public AllPlayBlackButtonView(final Context context) {
		super(context);
	}
    
	public AllPlayBlackButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
	}
	
    @Override
    public void setNormalImage() {
        setImageResource(R.drawable.btn_allplay_normal_black);
    }
}
