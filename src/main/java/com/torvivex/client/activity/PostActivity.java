/*
 * Shows the post-writing screen by inflating post_layout and handing its root view to PostMsgView,
 * which also receives activity results.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.client.activity7561.R;

import unnamed.PostMsgView;

public class PostActivity extends BaseActivity {

	private PostMsgView postHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_layout);
		initPostView();
	}
	
	private void initPostView() {
		postHelper = new PostMsgView();
		ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
		// The first child of the content frame is the root inflated from post_layout; initView
		// runs before the dialog and sender are bound.
		View root = parent.getChildAt(0);
		postHelper.initView(this, root);
		postHelper.showGiveUpDialog();
		postHelper.bindPostSender();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		postHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the helper reference, then requests a garbage collection.
		postHelper = null;
		System.gc();
	}
}
