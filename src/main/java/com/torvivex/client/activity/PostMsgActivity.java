/*
 * Hosts the post-composing screen: the path, fid and typeid extras and the inflated post_layout
 * view are handed to a PostMsgView, which owns the form, and the activity then only forwards
 * lifecycle events to it. Each forward is guarded by a null check because onDestroy clears vm.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.activity7561.R;

import unnamed.BaseImageLoader;
import unnamed.PostMsgView;

public class PostMsgActivity extends BasePostThreadActivity {
	PostMsgView vm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		String urlPath = intent.getStringExtra("path");
		String fid = intent.getStringExtra("fid");
		String typeid = intent.getStringExtra("typeid");

		View v = LayoutInflater.from(this).inflate(R.layout.post_layout, null);
		setContentView(v);

		vm = new PostMsgView();
		vm.initView(this, v);

		vm.setForumTheme(urlPath, fid, typeid);
		vm.bindPostSender();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("PostMsgActivity------onActivityResult");
		if (vm != null) {
			vm.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The view state is written into outState before super runs, so both land in the same bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (vm != null) {
			vm.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (vm != null) {
			vm.restoreState(savedInstanceState);
		}
	}

	/**
	 * Voice input is paused and the shared image loader is cleared before vm is dropped.
	 */
	@Override
	protected void onDestroy() {
		if (vm != null) {
			vm.pauseVoiceInput();
			BaseImageLoader.clearAll();
		}
		vm = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Defers to the view's handleBack once vm exists; with no view it returns true.
	 */
	@Override
	protected boolean interceptBack() {
		return vm != null ? vm.handleBack() : true;
	}

	@Override
	protected void onStop() {
		if (vm != null)
			vm.pauseVoiceInput();
		super.onStop();
	}
}
