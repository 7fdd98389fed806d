/*
 * A TextView that always reports itself focused and passes only focus-gained events on to the
 * superclass. Because TextView's marquee scrolling depends on focus, the text keeps scrolling even
 * after focus moves to another view or window.
 */
package com.selrirex.streambels.utils.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Use this class as a drop-in replacement for a regular TextView
 * to use the marquee text animation.
 *
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MarqueeTextView(Context context) {
		super(context);

	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Focus-lost events are dropped, so the superclass never sees this view lose focus.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused)
			super.onWindowFocusChanged(focused);
	}

	@Override
	public boolean isFocused() {
		// Returns true whatever the real focus is.
		return true;
	}
}
