// Stand-in for ViewPagerIndicator's TabPageIndicator (not served): a scrolling strip of the ViewPager's page titles.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView {
	private final LinearLayout tabs;
	private ViewPager pager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs);
	}

	/** One tab per page title; a tab click turns the pager, a page turn selects its tab. */
	public void setViewPager(ViewPager view) {
		pager = view;
		PagerAdapter adapter = view.getAdapter();
		tabs.removeAllViews();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		// Without an adapter this throws NullPointerException, where ViewPagerIndicator throws
		// IllegalStateException.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad / 2, pad, pad / 2);
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tabs.addView(tab);
		}
		// Each call adds another listener, whereas ViewPagerIndicator replaces the pager's one.
		view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(view.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
