/*
 * Action bar AllPlay button with the gray normal drawable, which is the same drawable its parent
 * already sets, so it behaves exactly like the parent.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

/**
 * Set the 'normal' action bar image to the gray one.
 */
public class AllPlayGrayActionBarButtonView extends AllPlayActionBarButtonView {
	public AllPlayGrayActionBarButtonView(final Context context) {
		super(context);
	}
    
	public AllPlayGrayActionBarButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
	}
	
    @Override
    public void setNormalImage() {
        setImageResource(R.drawable.btn_allplay_actionbar_normal_gray);
    }
}
