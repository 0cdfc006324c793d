package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import unnamed.PageEventListener;

/**
 * Gallery that moves one item per fling, like a pager; callback takes its owner's page events.
 */
public class AdGallery extends Gallery {
	public PageEventListener callback;

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(PageEventListener callback) {
		this.callback = callback;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
