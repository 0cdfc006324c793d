/*
 * Builds the search screen and runs a search at once only when the keywords extra is non-null and
 * non-empty.
 */
package com.torvivex.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import unnamed.SearchView;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity {
	private SearchView searchPresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String keywords = getIntent().getStringExtra("keywords");
		searchPresenter = new SearchView(this);
		if (keywords != null && !"".equals(keywords)) {
			searchPresenter.searchWithKeyword(keywords);
		}
	}

	/**
	 * Back sets RESULT_OK, finishes and calls onBackPressed, consuming the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
