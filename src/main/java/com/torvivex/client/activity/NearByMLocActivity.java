/*
 * A thin activity that hands its screen to a NearbyLocationActivity helper at creation and stops
 * that helper's location updates before the base class is destroyed.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import unnamed.NearbyLocationActivity;

public class NearByMLocActivity extends BaseActivity{
	private NearbyLocationActivity locationHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationHelper = new NearbyLocationActivity();
		locationHelper.attach(this);
	}

	@Override
	protected void onDestroy() {
		locationHelper.stopLocation();
		super.onDestroy();
	}
}
