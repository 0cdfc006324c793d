/*
 * Abstract base activity that cycles three page views through a pager. A subclass calls addPages
 * after onCreate, because the pager is looked up there, and calls setPageCount to set how many
 * positions the adapter reports. Every position is served by one of the three views, chosen by
 * position modulo 3. pushHistory keeps the last two items and passes the dropped one to
 * onPageEvicted.
 */
package com.torvivex.client.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.image.browse.TorvivexViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseView;

abstract public class LRSlidingActivity extends BaseActivity {
	TorvivexViewPager pager = null;
	List<Object> items = null;
	List<View> views = new ArrayList<View>(3);
	List<BaseView> slides = new ArrayList<BaseView>(3);
	SlidingPagerAdapter adapter = null;
	/**
	 * The adapter's getCount returns this value, so it stays 0 until setPageCount is called.
	 */
	int pageCount = 0;
	List<Object> history = new ArrayList<Object>(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lrsliding_layout);

		pager = (TorvivexViewPager) findViewById(R.id.torvivexViewPager);

	}

	public void addPages(View page1, View page2, View page3) {
		views.add(page1);
		views.add(page2);
		views.add(page3);

		pager.addView(page1);
		pager.addView(page2);
		pager.addView(page3);

		pager.setAdapter(new SlidingPagerAdapter());
		pager.setOnPageChangeListener(new SlidingPageListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void setCurrentPage(int position) {
		pager.setCurrentItem(position);
	}

	protected void setPageCount(int count) {
		this.pageCount = count;
	}

	/**
	 * Items are compared by reference. With [A,B], pushing C calls onPageEvicted(A) and leaves
	 * [B,C]; pushing B again does nothing.
	 */
	protected synchronized void pushHistory(Object newItem) {
		if (history.size() >= 2) {
			if (newItem == history.get(history.size() - 1)) {
				return;
			}
			Object evicted = history.remove(0);
			// With [A,B], pushing A drops A from the front and adds it back as [B,A] without
			// calling onPageEvicted.
			if (newItem != evicted) {
				onPageEvicted(evicted);
			}
		} else if (history.size() == 1) {
			if (newItem == history.get(0)) {
				return;
			}
		}
		history.add(newItem);
	}

	protected abstract void onPageEvicted(Object item);

	class SlidingPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// For example, position 7 uses view 7 % 3 = 1.
			final int index = position % 3;
			View v = views.get(index);
			return v;
		}

		/**
		 * Nothing is removed, because the three views were added to the pager once in addPages and
		 * are reused for every position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}

	class SlidingPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Selecting a page just passes its position to setCurrentPage.
			setCurrentPage(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
}
