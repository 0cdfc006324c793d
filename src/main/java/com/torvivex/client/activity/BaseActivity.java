package com.torvivex.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;

import unnamed.ActivityRegistry;
import unnamed.ActivityTracker;

/**
 * Every activity registers itself on create and reports resume and pause to the tracker. The
 * title-bar left button and the back key both go through the animated onBackPressed.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected ImageView leftButton;
	protected TextView titleView;
	protected TextView subtitleView;
	protected ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Torvivex", getClass().getName()+" Create");
		ActivityRegistry.getInstance().register(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to a stopped activity plays the same right-side transition as going back.
		overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onActivityPaused(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left title-bar button is handled. Any other view using this listener needs an
		// override.
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	protected void startActivityOfClass(Context ctx, Class<?> clz) {
		Intent intent = new Intent();
		intent.setClass(ctx, clz);
		startIntent(intent);
	}
	
	/**
	 * Starting another screen finishes this one, so back will not return here.
	 */
	public void startIntent(Intent intent) {
		startActivity(intent);
		animateForward();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sets the reverse transition for the finish that super performs.
		animateBack();
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed on key down, so onBackPressed runs once per press.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void animateForward() {
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
	}

	protected void animateBack() {
		overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_right_out);
	}

	protected void showLongToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
	
	protected void showToast(String msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	protected void showShortToast(int resId){
	    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each call creates a new dialog and overwrites the field. dismissProgressDialog only closes
	 * the most recent one.
	 */
	protected void showProgressDialog() {
		progressDialog = new ProgressDialog(BaseActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.dialog_tv));
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Errors from dismiss are printed and swallowed, so callers need no handling of their own.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = getResources().getConfiguration().orientation;
		}
	}
}
