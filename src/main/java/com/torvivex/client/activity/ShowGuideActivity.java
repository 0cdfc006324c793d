/*
 * Shows the new-feature guide by attaching a NewFeatureGuideActivity presenter to this activity.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import unnamed.NewFeatureGuideActivity;

/**
 * 新手指引
 */
public class ShowGuideActivity extends BaseActivity {
	NewFeatureGuideActivity guidePresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guidePresenter = new NewFeatureGuideActivity();
		guidePresenter.attach(this);
	}
}
