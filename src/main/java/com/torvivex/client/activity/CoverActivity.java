package com.torvivex.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import unnamed.CoverPage;

public class CoverActivity extends BaseTagActivity {
	private CoverPage coverHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coverHelper = new CoverPage();
		coverHelper.attach(this);
		coverHelper.loadCoverImage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		coverHelper.releaseCover();
		coverHelper = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so no key, back included, leaves the cover.
		return false;
	}
}
