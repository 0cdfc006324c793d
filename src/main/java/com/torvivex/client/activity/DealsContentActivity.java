package com.torvivex.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.activity7561.R;

import java.util.ArrayList;

import unnamed.DealDetailPage;

/**
 * Three page views are reused for any number of deals.
 */
public class DealsContentActivity extends LRSlidingActivity {
	DealDetailPage currentPage = null;
	int startPosition = 0;
	ArrayList<String> dealIds = new ArrayList<String>();
	ArrayList<String> dealTitles = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dealIds = getIntent().getStringArrayListExtra("ids");
		dealTitles = getIntent().getStringArrayListExtra("titles");
		startPosition = getIntent().getIntExtra("position", 0);
		// A missing "ids" extra gives a page count of zero.
		setPageCount(dealIds != null ? dealIds.size() : 0);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View page1 = layoutInflater.inflate(R.layout.deals_content_view, null);
		DealDetailPage page1Helper = new DealDetailPage(this, page1);
		View page2 = layoutInflater.inflate(R.layout.deals_content_view, null);
		DealDetailPage page2Helper = new DealDetailPage(this, page2);
		View page3 = layoutInflater.inflate(R.layout.deals_content_view, null);
		DealDetailPage page3Helper = new DealDetailPage(this, page3);
		
		this.slides.add(page1Helper);
		this.slides.add(page2Helper);
		this.slides.add(page3Helper);
		
		this.addPages(page1, page2, page3);
		this.setCurrentPage(startPosition);
	}
	
	@Override
	protected void setCurrentPage(int currentPage) {
		// Position p uses slide p % 3, e.g. positions 1 and 4 share slide 1.
		DealDetailPage currentPageHelper = (DealDetailPage)slides.get(currentPage % 3);
		// Only a slide not already in history is reset and loaded with this position's deal id.
		if (!history.contains(currentPageHelper)) {
			currentPageHelper.reset();
			currentPageHelper.loadDetail(dealIds.get(currentPage));
		}
		currentPageHelper.setClickListener(currentPageHelper);
		pushHistory(currentPageHelper);
		super.setCurrentPage(currentPage);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * An evicted slide is reset so it holds no old deal when it is reused.
     */
    @Override
    protected void onPageEvicted(Object oldPage) {
        ((DealDetailPage)oldPage).reset();
    }
}
