package com.torvivex.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.activity7561.R;

import unnamed.AppPrefs;
import unnamed.DealsListController;

public class DealsListActivity extends BaseActivity {
	DealsListController dealsPresenter = null;
	String dealTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dealTitle = getIntent().getStringExtra("title");
		String dealId = getIntent().getStringExtra("id");
		View dealListView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.deals_list_view, null);
		// The stored request referer is cleared before this screen's controller is created.
		AppPrefs.setRequestReferer(this, "");
		setContentView(dealListView);
		dealsPresenter = new DealsListController(this);
		dealsPresenter.initViews(dealListView, dealTitle, dealId);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, e.g. after returning from a deal, to update read state.
		dealsPresenter.refreshReadState();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Location updates stop and the controller unregisters before its reference is dropped.
		dealsPresenter.stopLocation();
		dealsPresenter.unregister();
		dealsPresenter = null;
	}
}
