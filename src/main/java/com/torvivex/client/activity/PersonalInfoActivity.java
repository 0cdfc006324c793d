/*
 * Shows the user's profile through a PersonalInfoActivity2 helper, which is attached and told to
 * load user info at creation; activity results go to the helper's login-result handler before the
 * base class sees them.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.PersonalInfoActivity2;

public class PersonalInfoActivity extends BaseActivity{
	private PersonalInfoActivity2 infoHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		infoHelper = new PersonalInfoActivity2();
		infoHelper.attach(this);
		infoHelper.loadUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		infoHelper.onLoginResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
