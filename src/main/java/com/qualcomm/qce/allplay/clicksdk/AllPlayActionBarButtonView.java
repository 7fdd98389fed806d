/*
 * Action bar variant of the AllPlay button. It keeps the parent's click, dialog and animation-task
 * behavior and changes only the drawables used for the checked image, the normal image and the
 * animation background.
 */
package com.qualcomm.qce.allplay.clicksdk;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.R;

/**
 * AllPlay button using the action bar images.
 */
public class AllPlayActionBarButtonView extends AllPlayButtonView {
    public AllPlayActionBarButtonView(final Context context) {
        super(context);
    }
    
    public AllPlayActionBarButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setCheckedImage() {
        setImageResource(R.drawable.btn_allplay_actionbar_checked);
    }
    
    @Override
    public void setNormalImage() {
        // Gray is the default normal image for every action bar button, so subclasses only need to
        // override this method for other colors.
        setImageResource(R.drawable.btn_allplay_actionbar_normal_gray);
    }

	@Override
	public void setAnimationBackground() {
		setBackgroundResource(R.drawable.allplay_actionbar_button_anim);
	}
}
