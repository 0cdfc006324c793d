/*
 * Shows two pages in a ViewPager, skin settings first and theme styles second, with a tab row and
 * a sliding cursor image above them. Any page change, by swipe or by tab click, recolors the tabs
 * and slides the half-screen-wide cursor. setupCursor must run before TabPageChangeListener is
 * created, because the listener reads cursorWidth and offset when it is built.
 */
package com.torvivex.client.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.image.browse.TorvivexViewPager;

import java.util.ArrayList;

import unnamed.ThemePickerPage;
import unnamed.SkinSettingsPage;
import unnamed.ViewListPagerAdapter;

/**
 * 皮肤管理和样式切换
 */
public class SkinActivity extends BaseActivity {
	TextView skinTab = null;
	TextView styleTab = null;
	ImageView cursor = null;
	TorvivexViewPager viewPager = null;

	private int cursorWidth;
	View skinView = null;
	View styleView = null;
	private int offset = 0; // 页卡移动居中的偏移量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_activity);

		skinTab = (TextView) findViewById(R.id.skin);
		skinTab.setOnClickListener(this);

		styleTab = (TextView) findViewById(R.id.style);
		styleTab.setOnClickListener(this);

		setupViewPager();
	}

	private void setupViewPager() {
		setupCursor();

		viewPager = (TorvivexViewPager) findViewById(R.id.torvivexViewPager);
		final LayoutInflater inflater = LayoutInflater.from(this);

		skinView = inflater.inflate(R.layout.skin_gridview, null);
		styleView = inflater.inflate(R.layout.skin_gridview, null);

		ThemePickerPage styleViewPresenter = new ThemePickerPage();
		styleViewPresenter.initView(this, styleView);

		// The skin page gets the activity root view as well, unlike the style page.
		View root = findViewById(R.id.main);
		SkinSettingsPage setContent = new SkinSettingsPage();
		setContent.initView(this, skinView, root);

		ArrayList<View> views = new ArrayList<View>();
		views.add(skinView);
		views.add(styleView);

		ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
		// The pager already starts on item 0, so selecting it fires no page change; the tab colors
		// are set directly.
		viewPager.setCurrentItem(0);
		updateTabColors(0);
	}

	private void setupCursor() {
		cursor = (ImageView) findViewById(R.id.theme_cursor);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		// The cursor width is half the display width, e.g. 540 px on a 1080 px display, so it
		// covers one of the two tabs.
		lp.width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
		cursor.setLayoutParams(lp);

		/** 光标宽度为屏幕宽度的一半 **/
		cursorWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 2;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// offset stays 0, so the cursor's image matrix starts untranslated at the left tab.
		offset = 0;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Position 0 highlights the skin tab; any other position highlights the style tab.
	 */
	private void updateTabColors(int currentItem) {
		if (currentItem == 0) {
			skinTab.setTextColor(getResources().getColor(R.color.theme_title_select));
			styleTab.setTextColor(getResources().getColor(R.color.theme_title_unselect));
		} else {
			styleTab.setTextColor(getResources().getColor(R.color.theme_title_select));
			skinTab.setTextColor(getResources().getColor(R.color.theme_title_unselect));
		}
	}

	class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		float positionOffset = 0;
		/**
		 * Evaluated when the listener is constructed: with offset 0 this equals cursorWidth, e.g.
		 * 540 on a 1080 px display.
		 */
		int startOffset = offset * 2 + cursorWidth;

		/**
		 * Page 1 slides the cursor from offset to startOffset (0 to 540 on a 1080 px display) and
		 * page 0 slides it back; with fill-after the cursor stays where the 300 ms animation ends.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation anim = null;
			switch (position) {
			case 0:
				anim = new TranslateAnimation(startOffset, 0, 0, 0);
				break;
			case 1:
				anim = new TranslateAnimation(offset, startOffset, 0, 0);
				break;
			}
			anim.setFillAfter(true);// True:图片停在动画结束位置
			anim.setDuration(300);
			cursor.startAnimation(anim);

			/*
			 * 颜色变化
			 */
			updateTabColors(position);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * super.onClick runs first; the pager change then triggers the listener's cursor animation,
	 * and the colors are also set here.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.skin:
			viewPager.setCurrentItem(0);
			updateTabColors(0);
			break;
		case R.id.style:
			viewPager.setCurrentItem(1);
			updateTabColors(1);
			break;
		}
	}
}
