/*
 * Shows one notice whose id arrives as the "id" string extra; a NoticeDetailActivity helper is
 * attached to this activity and loads that notice.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.NoticeDetailActivity;

public class NoticeActivity extends BaseActivity{
	private NoticeDetailActivity noticeHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化
		Intent intent = getIntent();
		String noticeId = intent.getStringExtra("id");
		
		noticeHelper = new NoticeDetailActivity();
		noticeHelper.attach(this);
		noticeHelper.loadNotice(noticeId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the helper's login-result handler first, and only then to the base class.
		noticeHelper.onLoginResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
