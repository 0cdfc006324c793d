package com.torvivex.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;

public abstract class BasePostThreadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back result comes only from interceptBack, and onBackPressed is not called here.
			return interceptBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected abstract boolean interceptBack();
}
