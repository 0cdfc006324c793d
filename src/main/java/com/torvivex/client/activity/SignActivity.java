/*
 * Attaches a SignPage that loads the sign-in info at once and receives activity results before
 * super does.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import unnamed.SignPage;

/**
 * 签到页面
 */
public class SignActivity extends BaseActivity {
	private SignPage signPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		signPresenter = new SignPage();
		signPresenter.attach(this);
		signPresenter.loadSignInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		signPresenter.handleResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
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
