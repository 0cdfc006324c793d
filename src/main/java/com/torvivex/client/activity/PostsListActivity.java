/*
 * Shows the post list for one forum: the fid and title extras go to a PostListPage, which loads
 * the posts and then the favorites, and later activity results are forwarded to it.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.activity7561.R;

import unnamed.LogUtil;
import unnamed.PostListPage;

/**
 * 帖子列表
 */
public class PostsListActivity extends BaseActivity {
	private PostListPage listPresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logInfo("PostsListActivity", "onCreate");
		this.setContentView(R.layout.posts_list_view);

		Intent intent = this.getIntent();
		String fid = intent.getStringExtra("fid");
		String title = intent.getStringExtra("title");

		listPresenter = new PostListPage();
		listPresenter.initView(this, fid, title);
		listPresenter.loadPosts();
		listPresenter.loadFavorites();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * The result reaches the presenter before super; listPresenter is set in onCreate and only
	 * cleared in onDestroy.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		listPresenter.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The presenter is released only after super.onDestroy has run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listPresenter = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key event is consumed here and does not go on to super.onKeyDown.
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
