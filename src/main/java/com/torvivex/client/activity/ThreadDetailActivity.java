/*
 * Shows thread details one per page, using thread ids, titles and optional page numbers from the
 * intent, over three reused ThreadDetailFragment views. showPage maps a position to slot position
 * % 3 and reloads the slot unless it is among the recently cached pages. It then records the slot
 * with cachePage and moves the pager. A single "tid" without a "tids" list becomes a one-item
 * list. Activity results go to the fragment at the current position, and Back after a "push"
 * launch opens MainActivity instead of finishing.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.jcvideo_lib.JCVideoPlayer;

import java.util.ArrayList;

import unnamed.ThreadDetailFragment;

public class ThreadDetailActivity extends ThreadDetailLRSlidingActivity {
	String titleName;
	private String action;
	String plateName = null;
	ArrayList<String> tids = new ArrayList<String>();
	ArrayList<String> pageNumbers = new ArrayList<String>();
	ArrayList<String> titleNames = new ArrayList<String>();
	/**
	 * The index of the thread now shown, updated by showPage and used by onActivityResult to find
	 * the current fragment.
	 */
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		String tid = it.getStringExtra("tid");
		plateName = it.getStringExtra("plateName");
		action = it.getStringExtra("action");
		titleName = it.getStringExtra("titleName");
		position = it.getIntExtra("position", 0);
		tids = it.getStringArrayListExtra("tids");
		pageNumbers = it.getStringArrayListExtra("pages");
		titleNames = it.getStringArrayListExtra("titleNameList");
		// Builds one-item lists so a single-thread launch follows the same path as a list launch.
		if (tids == null && tid != null) {
			tids = new ArrayList<String>();
			titleNames = new ArrayList<String>();
			tids.add(tid);
			titleNames.add(titleName);
		}
		setPageCount(tids != null ? tids.size() : 0);
		// Falls back to "详情" when the plate name is missing or empty.
		plateName = (plateName == null || plateName.length() == 0) ? "详情" : plateName;

		LayoutInflater inflater = LayoutInflater.from(this);
		// 一
		View fragmentContainer_1 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailFragment threadDetailFragment1 = new ThreadDetailFragment(this, fragmentContainer_1);
		// 二
		View fragmentContainer_2 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailFragment threadDetailFragment2 = new ThreadDetailFragment(this, fragmentContainer_2);
		// 三
		View fragmentContainer_3 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailFragment threadDetailFragment3 = new ThreadDetailFragment(this, fragmentContainer_3);

		detailPages.add(threadDetailFragment1);
		detailPages.add(threadDetailFragment2);
		detailPages.add(threadDetailFragment3);

		// All three fragments must be in detailPages before showPage runs, because it indexes them
		// by position % 3.
		setupPages(fragmentContainer_1, fragmentContainer_2, fragmentContainer_3);
		showPage(position);
	}

	@Override
	protected void showPage(int position) {
		this.position = position;
		// For example, position 5 selects slot 2.
		ThreadDetailFragment fragment = (ThreadDetailFragment) detailPages.get(position % 3);
		if (!recentPages.contains(fragment)) {
			fragment.reset();
			// tids, titleNames and, when present, pageNumbers are read at the same index, so each
			// needs an entry for every position.
			if (pageNumbers == null)
				fragment.load(tids.get(position), null, action, plateName, titleNames.get(position));
			else
				fragment.load(tids.get(position), pageNumbers.get(position), action, plateName, titleNames.get(position));
		}
		fragment.setClickListeners(fragment);
		// This may release an older fragment through releasePage, which resets it.
		cachePage(fragment);
		super.showPage(position);
	}

	@Override
	protected void releasePage(Object page) {
		ThreadDetailFragment toRelease = (ThreadDetailFragment) page;
		toRelease.reset();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Results go to the fragment for the current position before the base class handles them.
		ThreadDetailFragment fragment = (ThreadDetailFragment) detailPages.get(position % 3);
		fragment.onActivityResult(arg0, arg1, arg2);
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void finish() {
		super.finish();
		JCVideoPlayer.t();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A "push" launch opens MainActivity and consumes Back without calling finish here.
			// Any other launch finishes and then lets the base class see the key.
			if("push".equals(action)) {
				startActivity(new Intent(this,MainActivity.class));
				animateBack();
				return  true;
			} else {
				finish();
				return super.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);

		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
