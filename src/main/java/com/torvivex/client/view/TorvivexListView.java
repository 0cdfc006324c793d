package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull list whose refresh listener also loads when the end is reached (onLoad).
 */
public class TorvivexListView extends PullListView {
	public interface OnRefreshListener extends PullListView.OnRefreshListener {
		void onLoad();
	}

	public TorvivexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the footer's load-more goes to the refresh listener's onLoad
		setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				((OnRefreshListener) refreshListener).onLoad();
			}
		});
	}
}
