/*
 * Pages through the RSS entries whose ids come in the idsList extra, using only three inflated
 * rss_detail views that are reused in turn. setCurrentPage picks a view by index modulo 3 and
 * reloads it only when it is not in the base class history; evicted views are reset.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.activity7561.R;

import java.util.ArrayList;

import unnamed.RssDetailFragment;

/**
 * RSS订阅详情
 */
public class RSSDetailActivity extends LRSlidingActivity {
	private RssDetailFragment detailView = null;
	ArrayList<String> pageIds = new ArrayList<String>();
	String mark = null;
	String title = null;
	int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		pageIds = intent.getStringArrayListExtra("idsList");
		mark = intent.getStringExtra("mark");
		title = intent.getStringExtra("title");
		id = intent.getIntExtra("id", 0);

		// A missing id list gives a page count of zero.
		this.setPageCount(pageIds != null ? pageIds.size() : 0);

		View v1 = LayoutInflater.from(this).inflate(R.layout.rss_detail, null);
		RssDetailFragment p1 = new RssDetailFragment(this, v1);

		View v2 = LayoutInflater.from(this).inflate(R.layout.rss_detail, null);
		RssDetailFragment p2 = new RssDetailFragment(this, v2);

		View v3 = LayoutInflater.from(this).inflate(R.layout.rss_detail, null);
		RssDetailFragment p3 = new RssDetailFragment(this, v3);

		slides.add(p1);
		slides.add(p2);
		slides.add(p3);

		addPages(v1, v2, v3);
		// The start page is only opened when ids exist, since setCurrentPage reads
		// pageIds.get(index).
		if (pageIds != null) {
			setCurrentPage(id);
		}
	}

	@Override
	public void addPages(View firstItem, View secondItem, View thirdItem) {
		super.addPages(firstItem, secondItem, thirdItem);
	}

	@Override
	protected void setCurrentPage(int index) {
		// 三个页面循环复用
		RssDetailFragment detail = (RssDetailFragment) slides.get(index % 3);
		// Index 4 maps to the same view as index 1; a view already in history keeps its loaded
		// content, otherwise it is reset and loaded with the id at that index.
		if (!this.history.contains(detail)) {
			detail.reset();
			detail.loadDetail(pageIds.get(index), title, mark);
		}
		detail.setClickListener(detail);
		pushHistory(detail);
		super.setCurrentPage(index);
	}

	@Override
	protected void onPageEvicted(Object view) {
		((RssDetailFragment) view).reset();
	}
}
