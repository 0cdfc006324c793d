package com.torvivex.client.activity;

import android.os.Bundle;

import unnamed.FeedbackController;

public class FeedBackActivity extends BaseActivity {
	private FeedbackController feedBackHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller builds the whole screen, and this activity sets no content view itself.
		feedBackHelper = new FeedbackController(this);
		feedBackHelper.initView();
	}
}
