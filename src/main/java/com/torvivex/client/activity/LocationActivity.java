/*
 * Creates a LocationPage and attaches it to this activity on create. On destroy it stops locating
 * before calling super.onDestroy.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import unnamed.LocationPage;

/**
 * 
 * 定位Activity
 * 
 * 
 */
public class LocationActivity extends BaseActivity {

	private LocationPage locationPage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationPage = new LocationPage();
		locationPage.attach(this);
	}

	@Override
	protected void onDestroy() {
		locationPage.stopLocating();
		super.onDestroy();
	}
}
