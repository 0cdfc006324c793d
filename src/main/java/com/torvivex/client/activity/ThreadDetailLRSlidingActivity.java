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

/**
 * Pages through thread details with three reused views in a ViewPager.
 */
public abstract class ThreadDetailLRSlidingActivity extends BaseActivity {
	TorvivexViewPager viewPager = null;
	List<Object> pages = null;
	List<View> pageViews = new ArrayList<View>(3);
	List<BaseView> detailPages = new ArrayList<BaseView>(3);
	PageAdapter adapter = null;
	int pageCount = 0;
	List<Object> recentPages = new ArrayList<Object>(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread_detail_lsliding_layout);
		// Subclasses call super.onCreate first, so the pager exists before they call setupPages.
		viewPager = (TorvivexViewPager) findViewById(R.id.torvivexViewPager);
	}

	public void setupPages(View page1, View page2, View page3) {
		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);

		// The views are added to the pager directly and also returned from instantiateItem.
		// destroyItem does nothing, so all three stay attached for the pager's lifetime.
		viewPager.addView(page1);
		viewPager.addView(page2);
		viewPager.addView(page3);

		viewPager.setAdapter(new PageAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Counts every position, not the three views, so the pager can scroll across all
			// items.
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// For example, position 7 returns view 1.
			int realPosition = position % 3;
			return pageViews.get(realPosition);
		}

	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Swipes reach the subclass's showPage, which loads content and then calls the base
			// version.
			showPage(position);
		}

	}

	protected void showPage(int pos) {
		viewPager.setCurrentItem(pos);
	}

	protected void setPageCount(int cnt) {
		pageCount = cnt;
	}

	protected abstract void releasePage(Object page);

	// Keeps the two most recently shown pages; older ones are released.
	protected synchronized void cachePage(Object page) {
		if (recentPages.size() >= 2) {
			Object toRelease = recentPages.remove(0);
			if (page != toRelease)
				releasePage(toRelease);
		} else if (recentPages.size() == 1 && page == recentPages.get(0)) {
			return;
		}
		recentPages.add(page);
	}
}
