package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import java.util.Date;

/**
 * Base of the pull lists: a pull-down header (pull_down_refresh_head) that refreshes when released
 * far enough, and, once a load-more listener is set, a footer that loads the next page when the
 * list stops on its last row or the footer is tapped.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	protected OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	protected TextView footer;
	protected boolean loading, noMore;
	private boolean refreshEnabled = true;
	private View header;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView tips, updated;
	// state: 0 closed, 1 pulling, 2 release to refresh, 3 refreshing
	private int headerHeight, startY = -1, state;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_down_refresh_head, null);
		arrow = (ImageView) header.findViewById(R.id.head_arrowImageView);
		progress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		updated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 30, 0, 30);
		footer.setOnClickListener(this);
		setOnScrollListener(this);
		resetHeader();
	}

	private void setHeader(int s) {
		state = s;
		arrow.setVisibility(s == 3 ? GONE : VISIBLE);
		arrow.setRotation(s == 2 ? 180 : 0);
		progress.setVisibility(s == 3 ? VISIBLE : GONE);
		tips.setText(s == 3 ? R.string.refresh_ing : s == 2 ? R.string.release_to_refresh : R.string.pull_down_refresh);
		if (s == 0 || s == 3) {
			header.setPadding(0, s == 0 ? -headerHeight : 0, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshEnabled && refreshListener != null && state != 3) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? (int) e.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = (int) e.getY();
				}
				// the header follows a third of the drag
				int d = startY < 0 ? 0 : ((int) e.getY() - startY) / 3;
				if (d > 0) {
					setHeader(d > headerHeight ? 2 : 1);
					header.setPadding(0, d - headerHeight, 0, 0);
					setSelection(0);
				} else if (state != 0) {
					resetHeader();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == 2 && e.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else if (state != 0) {
					resetHeader();
				}
				break;
			}
		}
		return super.onTouchEvent(e);
	}

	public void startRefresh() {
		setHeader(3);
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void resetHeader() {
		setHeader(0);
	}

	/**
	 * Closes the header; the list starts again from its first page, so loading more is allowed again.
	 */
	public void onRefreshComplete() {
		resetHeader();
		noMore = false;
		onLoadMoreComplete();
		onDataChanged();
	}

	public void onDataChanged() {
		updated.setText(getContext().getString(R.string.lately_refresh) + new Date().toLocaleString());
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setText("点击加载更多");
	}

	public void showNoMore() {
		loading = false;
		noMore = true;
		footer.setText(R.string.load_over);
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setListAdapter(BaseAdapter adapter) {
		setAdapter(adapter);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		addFooterView(footer, null, false);
		onLoadMoreComplete();
	}

	protected void loadMore() {
		loading = true;
		footer.setText(R.string.load_ing);
		loadMoreListener.onLoadMore();
	}

	@Override
	public void onClick(View v) {
		if (!loading && !noMore) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loading && !noMore && state == 0
				&& getFooterViewsCount() > 0 && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
