/*
 * Standard AllPlay button that swaps only the normal image for the gray drawable; all click,
 * dialog and animation behavior is inherited.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

/**
 * Set the 'normal' image to the gray one.
 */
public class AllPlayGrayButtonView extends AllPlayButtonView {
	public AllPlayGrayButtonView(final Context context) {
		super(context);
	}
    
	public AllPlayGrayButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
	}
	
    @Override
    public void setNormalImage() {
        setImageResource(R.drawable.btn_allplay_normal_gray);
    }
}
