package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torvivex.client.activity7561.R;

/**
 * Pull list whose refresh listener also loads when the end is reached (onLoad).
 */
public class TorvivexListView extends PullListView {
	public interface OnRefreshListener extends PullListView.OnRefreshListener {
		void onLoad();
	}

	public TorvivexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFooterView(footer, null, false);
		onLoadMoreComplete();
	}

	@Override
	protected void loadMore() {
		loading = true;
		footer.setText(R.string.load_ing);
		((OnRefreshListener) refreshListener).onLoad();
	}
}
