/*
 * Creates a JokeListActivity helper, initialises it with this activity and the optional "jokeId"
 * extra, and loads its page 1 on create.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import unnamed.JokeListActivity;

/**
 * 段子Tab
 * 
 *
 */
public class JokeActivity extends BaseActivity {

	private JokeListActivity listActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String jokeId = getIntent().getStringExtra("jokeId");
		listActivity = new JokeListActivity();
		listActivity.init(this, jokeId);
		listActivity.loadPage(1);
	}
}
