/*
 * Builds a UserInfoPage for the "uid" extra, sets it up, loads the user's info, and forwards
 * activity results to it before the base class handles them.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.UserInfoPage;

public class UserInfoActivity extends BaseActivity {
	private UserInfoPage userInfoPresenter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		String uid = it.getStringExtra("uid");
		userInfoPresenter = new UserInfoPage();
		// setup must come before loadUserInfo, which relies on the context and uid passed here.
		userInfoPresenter.setup(this, uid);
		userInfoPresenter.loadUserInfo();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		userInfoPresenter.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
