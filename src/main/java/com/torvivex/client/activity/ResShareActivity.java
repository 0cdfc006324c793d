/*
 * Opens a resource URL with a title through ShareWebFragment, which owns the web view.
 */
package com.torvivex.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import unnamed.ShareWebFragment;

public class ResShareActivity extends BaseActivity implements View.OnClickListener {
	private ShareWebFragment sharePresenter;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		String resUrl = intent.getStringExtra("resUrl");
		String title = intent.getStringExtra("title");

		sharePresenter = new ShareWebFragment();
		sharePresenter.openShareWebView(this, resUrl, title);
	}

	/**
	 * Back first steps through the web view's history and consumes the key; only when there is no
	 * page to return to does super handle it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharePresenter.webView.canGoBack()) {
				sharePresenter.webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
