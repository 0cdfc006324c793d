/*
 * Shows one RSS list: a non-empty referer extra is saved to AppPrefs first, then an
 * RssListFragment is built from the id, title and mark extras. Each onResume asks it to mark items
 * read.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.AppPrefs;
import unnamed.InputUtil;
import unnamed.RssListFragment;

/**
 * RSS订阅列表
 */
public class RSSListActivity extends BaseActivity {
	private RssListFragment listPresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		String referer = intent.getStringExtra("referer");
		if (!InputUtil.isEmpty((CharSequence) referer)) {
			AppPrefs.setRequestReferer(this, referer);
		}
		String id = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");
		String mark = intent.getStringExtra("mark");
		listPresenter = new RssListFragment(this, id, title, mark);
		listPresenter.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		listPresenter.markItemsRead();
	}
}
