package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Paging gallery that moves on to the next item every 5 s while it is on screen.
 */
public class AutoScrollGallery extends AdGallery implements Runnable {
	public AutoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(this, 5000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void run() {
		if (getCount() > 0) {
			setSelection(getSelectedItemPosition() + 1, true);
		}
		postDelayed(this, 5000);
	}
}
