package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull list of the "me" pages (my threads, favourites, history).
 */
public class MyInfoListView extends PullListView {
	public MyInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
