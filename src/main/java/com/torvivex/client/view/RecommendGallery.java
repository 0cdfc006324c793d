package com.torvivex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Paging gallery inside a ViewPager page: while it is touched the pager leaves the swipe to it.
 */
public class RecommendGallery extends AdGallery {
	private ViewPager viewPager;

	public RecommendGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (viewPager != null) {
			int action = e.getAction();
			viewPager.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(e);
	}
}
