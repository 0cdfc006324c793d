package com.torvivex.client.activity;

import android.os.Bundle;

import unnamed.AppConfig;
import unnamed.GuideFragment;

public class GuideActivity extends BaseTagActivity {
	GuideFragment guideHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideHelper = new GuideFragment(this);
		guideHelper.showGuide();
	    AppConfig.getInstance().init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		guideHelper.unregister();
		guideHelper = null;
		// The reference is dropped and a collection requested to free guide resources.
		System.gc();
	}

	
	
}
