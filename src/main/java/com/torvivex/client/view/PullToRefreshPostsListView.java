/*
 * A pull list that takes a posts or grid adapter, adds load-more failure and reset helpers over
 * the footer and header it inherits from PullListView, and reports the scroll direction. onScroll
 * compares each first visible position with the one before and calls both listeners only when the
 * direction flips.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.torvivex.client.activity7561.R;

/**
 * Pull list of posts or picture rows; also tells which way the list was last scrolled.
 */
public class PullToRefreshPostsListView extends PullListView {
	/**
	 * direction 1: on down the list, 0: back up.
	 */
	public interface OnLevelChangeListener {
		void onLevelChange(int direction);
	}

	public interface OnScrollDirectionListener {
		void onScrollDirectionChanged(int direction);
	}

	private OnLevelChangeListener levelListener;
	private OnScrollDirectionListener directionListener;
	/**
	 * first is the last first visible position and level the last reported direction; both start
	 * at 0, so the first scroll down the list fires 1.
	 */
	private int first, level;

	public PullToRefreshPostsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPostsAdapter(BaseAdapter adapter) {
		setAdapter(adapter);
	}

	public void setGridAdapter(BaseAdapter adapter) {
		setAdapter(adapter);
	}

	public void setOnLevelChangeListener(OnLevelChangeListener listener) {
		levelListener = listener;
	}

	public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
		directionListener = listener;
	}

	public void onLoadMoreFailed() {
		loading = false;
		footer.setText(R.string.load_error_tv);
	}

	public void showLoadMore() {
		noMore = false;
		onLoadMoreComplete();
	}

	public void reset() {
		resetHeader();
		showLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The direction is 1 when the first visible row moved down the list and 0 when it moved
		// back; otherwise the last direction stays. For example, going from 5 to 7 gives 1, and 7
		// again keeps 1 and fires nothing.
		int d = firstVisibleItem > first ? 1 : firstVisibleItem < first ? 0 : level;
		if (d != level && levelListener != null) {
			levelListener.onLevelChange(d);
		}
		if (d != level && directionListener != null) {
			directionListener.onScrollDirectionChanged(d);
		}
		// Stored after the listeners run, so the next call compares against this position.
		first = firstVisibleItem;
		level = d;
	}
}
