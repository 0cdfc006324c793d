/*
 * Initializes AppConfig with this activity as context before creating SplashPage and starting the
 * splash sequence.
 */
package com.torvivex.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import unnamed.AppConfig;
import unnamed.SplashPage;

/**
 * 欢迎页面
 */

public class SplashActivity extends BaseActivity {

	SplashPage splashPresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.getInstance().init((Context) this);
		splashPresenter = new SplashPage(this);
		splashPresenter.startSplash();
	}

	/**
	 * Every key returns false without reaching super.onKeyDown, so the activity's default key
	 * handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The presenter is dropped after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashPresenter = null;
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
