/*
 * Passes the "startId" extra, or 0 when it is missing, to a StarFortunePage, which sets up its
 * view and then loads the fortune.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.StarFortunePage;

public class StarFortuneActivity extends BaseActivity {
	private StarFortunePage fortunePresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		int id = it.getIntExtra("startId", 0);
		fortunePresenter = new StarFortunePage();
		fortunePresenter.initView(this, id);
		fortunePresenter.loadFortune();
	}
	
}
