/*
 * Renders the settings into the main_view container through SettingsPage, reloading them in each
 * onStart and passing activity results on.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.torvivex.client.activity7561.R;

import unnamed.SettingsPage;

/**
 * 设置页
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	private SettingsPage setPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		LinearLayout root = (LinearLayout) findViewById(R.id.main_view);

		setPresenter = new SettingsPage();
		setPresenter.showSettings(this, root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SettingsPage.handleResult takes resultCode before requestCode, the reverse of this
		// callback's parameters.
		setPresenter.handleResult(resultCode, requestCode, data);
	}

	/**
	 * loadSettings runs on every start, not just after onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setPresenter.loadSettings();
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
