/*
 * Shows one of the user's personal lists inside a frame. The title is chosen from the "type"
 * extra, and the same type is passed to a MyCenterFragment helper that fills the frame.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import unnamed.MyCenterFragment;

public class PersonalDetailActivity extends BaseActivity {
	private MyCenterFragment contentHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", -1);
		
		setContentView(R.layout.activity_personal_detail);
		TextView mTitle = (TextView) findViewById(R.id.tv_per_title);
		// Type 1 is favourites, 2 is forum messages and 3 is browsing history; -1 (no extra) and
		// any other value fall to the default title, my posts.
		switch (type) {
		case 1:
			mTitle.setText("我的收藏");
			break;
		case 2:
			mTitle.setText("论坛消息");
			break;
		case 3:
			mTitle.setText("浏览历史");
			break;
		default:
			mTitle.setText("我的发帖");
			break;
		}
		ImageView backIV = (ImageView) findViewById(R.id.register_back);
		// The back image only finishes this activity.
		backIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentHelper = new MyCenterFragment();
		contentHelper.initView(this, (FrameLayout) findViewById(R.id.fl_per_cont), type);
		contentHelper.showFragment();
	}
}
