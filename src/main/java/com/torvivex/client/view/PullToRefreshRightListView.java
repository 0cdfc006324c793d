package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull list of a focus channel, below its own header (ad gallery and loading row).
 */
public class PullToRefreshRightListView extends PullListView {
	public PullToRefreshRightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
