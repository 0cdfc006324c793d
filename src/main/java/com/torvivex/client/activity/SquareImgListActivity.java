/*
 * Reads the option id and two user ids from the intent, passes them to a SquareImgListPage, and
 * asks it to load the first page for one of the two ids.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import unnamed.SquareImgListPage;

public class SquareImgListActivity extends BaseActivity {
	private SquareImgListPage squarePresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		
		squarePresenter = new SquareImgListPage();
		int optionId = it.getIntExtra("optionId", 0);
		String auid = it.getStringExtra("jiong_id");
		String muid = it.getStringExtra("meng_id");
		
		squarePresenter.initView(this, muid, auid, optionId);
		// Option 1 selects "meng_id", and any other option, including the default 0, selects
		// "jiong_id".
		String uid =  optionId == 1 ? it.getStringExtra("meng_id") : it.getStringExtra("jiong_id");
		squarePresenter.loadFirstPage(uid);
	}
}
