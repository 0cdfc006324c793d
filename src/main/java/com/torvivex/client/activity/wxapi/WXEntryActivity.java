package com.torvivex.client.activity.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.Toast;

import com.torvivex.client.activity.BaseActivity;
import com.torvivex.client.bean.AppInfo;

import java.util.ArrayList;

import unnamed.ShareGridAdapter;
import unnamed.ShareTargetLoader;

/**
 * Share screen: lists the installed share targets for the extras "shareTitle" and "shareUrl"; the
 * adapter sends through the one tapped and closes the screen.
 */
public class WXEntryActivity extends BaseActivity {
	private GridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		grid = new GridView(this);
		grid.setNumColumns(4);
		setContentView(grid);
		new ShareTargetLoader(this).loadShareTargets(handler);
	}

	// 4: the targets, 2: none found or the lookup failed
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				grid.setAdapter(new ShareGridAdapter(WXEntryActivity.this, grid, (ArrayList<AppInfo>) msg.obj,
						getIntent().getStringExtra("shareTitle"), getIntent().getStringExtra("shareUrl")));
			} else if (msg.what == 2) {
				Toast.makeText(WXEntryActivity.this, "没有可分享的应用", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
}
