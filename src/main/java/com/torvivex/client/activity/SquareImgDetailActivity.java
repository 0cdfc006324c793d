/*
 * Pages through the images listed in the "ids" extra, reusing three ImageDetailPage views inflated
 * from the same layout. Position pos always uses slot pos % 3, so image 4 reuses the slot of image
 * 1. setCurrentPage loads a slot only when it is not in history, and records it with pushHistory.
 * onPageEvicted clears slots that the base class drops from history.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.activity7561.R;

import java.util.List;

import unnamed.ImageDetailPage;

public class SquareImgDetailActivity extends LRSlidingActivity {
	private ImageDetailPage currentPage = null;
	List<String> imageIds = null;
	List<Integer> optionIds = null;
	int imageId = 0;
	int optionId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent it = getIntent();
		imageIds = it.getStringArrayListExtra("ids");
		optionIds = it.getIntegerArrayListExtra("optionIds");
		imageId = it.getIntExtra("id", 0);
		optionId = it.getIntExtra("optionId", 0);
		// A missing list gives zero pages.
		setPageCount(imageIds != null ? imageIds.size() : 0);
		
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		View view1 = inflater.inflate(R.layout.square_img_detail, null);
		ImageDetailPage page1 = new ImageDetailPage(this,view1,optionId);
		
		View view2 = inflater.inflate(R.layout.square_img_detail, null);
		ImageDetailPage page2 = new ImageDetailPage(this,view2,optionId);
		
		
		View view3 = inflater.inflate(R.layout.square_img_detail, null);
		ImageDetailPage page3 = new ImageDetailPage(this,view3,optionId);
		
		slides.add(page1);
		slides.add(page2);
		slides.add(page3);
		
		
		addPages(view1, view2, view3);
		setCurrentPage(imageId);
	}
	
	@Override
	protected void setCurrentPage(int pos) {
		// For example, pos 5 selects slot 2.
		ImageDetailPage page = (ImageDetailPage)(slides.get(pos % 3));
		// A slot still in history keeps its loaded detail, so going back to a recent image does
		// not load it again.
		if (!history.contains(page)) {
			page.clearDetail();
			// pos indexes imageIds directly, so it must lie within 0 to size − 1.
			page.loadDetail(imageIds.get(pos));
		}
		page.setClickListener(page);
		pushHistory(page);
		super.setCurrentPage(pos);
	}

	@Override
	protected void onPageEvicted(Object evicted) {
		((ImageDetailPage)evicted).clearDetail();
	}
}
