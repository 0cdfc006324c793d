/*
 * Opens a map centred on a point taken from the launching intent's data URI, whose scheme-specific
 * part must read "latitude,longitude", for example "12.5, 30.25". The map work is done by a
 * LocalMapActivity helper, which gets the activity's resume, pause, save and restore calls and
 * stops location on destroy. A missing intent, a missing URI, no comma or numbers that do not
 * parse show a location error toast and finish the activity.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.activity7561.R;

import unnamed.LocalMapActivity;

public class MapActivity extends BaseActivity {
	private LocalMapActivity mapHelper = null;
	
	private double latitude;
	private double longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
        if(intent != null){
        	Uri uri = intent.getData();
        	if(uri != null){
        		String content = uri.getSchemeSpecificPart();
        		
        		String latStr = null;
        		String lonStr = null;
        		
        		// Splits at the first comma; everything after it must parse as one double, so an
        		// extra comma makes the parse fail.
        		int pos = content.indexOf(",");
        		if (pos < 0) {
        			Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
        			finish();
        			return;
        		}
        		
        		latStr = content.substring(0, pos).trim();
        		lonStr = content.substring(pos+1).trim();
        		
        		try {
        			latitude = Double.parseDouble(latStr);
        			longitude = Double.parseDouble(lonStr);
        		} catch (NumberFormatException nfe) {
        			Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
        			finish();
        		}
        		
        		mapHelper = new LocalMapActivity();
        	    // GeoPoint takes integer microdegrees, so each value is multiplied by 1E6 and
        	    // truncated; 12.5 becomes 12500000.
        	    GeoPoint p = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
        		mapHelper.init(this, p);
        	}else{
        		Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
				finish();
        	}
        }else{
        	Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
			finish();
        }
	}

	@Override
	protected void onDestroy() {
		// The null check covers runs that finished before the helper was created.
		if (mapHelper != null) {
			mapHelper.stopLocation();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Map resume and pause follow the activity's own lifecycle.
		mapHelper.resumeMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapHelper.pauseMap();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapHelper.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Helper state is written after the base class has saved its own, and read back by the
		// same helper in onRestoreInstanceState.
		mapHelper.saveState(outState);
	}
}
