/*
 * Sets up a six-tab pager whose pages are each backed by a PostsListFragment, with a tab indicator
 * and a next-page button. init must run first: it attaches the context, finds the views, builds
 * the titles and fragments, and attaches a PublishMenu to the post button. setCurrentPage and
 * selectPage then move the pager, and selectPage also tells the target fragment to switch tabs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torvivex.client.activity.PostActivity;
import com.torvivex.client.activity7561.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class FocusPageController extends BaseView{
	
	private TabPageIndicator tabIndicator;
	private ViewPager pager;
	private ViewPager parentPager;
		long lastShownTime = 0;
	
	private ImageView mochatButton;
	private ImageButton nextButton;
	
	private ArrayList<PostsListFragment> pages;
	private ArrayList<String> titles;
	/**
	 * 初始化
	 * @param context
	 * @param vp
	 * @param v
	 */
	public void init(Context context,ViewPager vp,View v) {
		super.attach(context);
		this.parentPager = vp;
		mochatButton = (ImageView)v.findViewById(R.id.btn_mochat);
		nextButton = (ImageButton)v.findViewById(R.id.fv_ib_next);
		pager  = (ViewPager) v.findViewById(R.id.fv_vp);
		tabIndicator = (TabPageIndicator)v.findViewById(R.id.indicator);
		
		setupTabs();
		
		// The menu registers its own listeners, so no reference to it is kept here.
		new PublishMenu(activity, mochatButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving past the last page is ignored; for example, from page 5 of 6 the button
				// does nothing.
				int nextPage = pager.getCurrentItem()+1;
				if(nextPage<pages.size()){
					pager.setCurrentItem(nextPage);
				}
			}
		});
		

		mochatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PostActivity.class);
				activity.startActivity(intent);
			}
		});

	}

	public void setCurrentPage(int position) {
		pager.setCurrentItem(position);
	}

	
	private void setupTabs() {
		titles = new ArrayList<String>();
		// titles and pages are filled in step and share positions, and the adapter's count comes
		// from titles.
		titles.add("首页");
		titles.add("活动");
		titles.add("热帖");
		titles.add("最新回复");
		titles.add("精华");
		titles.add("图文");

		pages = new ArrayList<PostsListFragment>();
		for (int i = 0; i < titles.size(); i++) {
			PostsListFragment page = new PostsListFragment();
			pages.add(page);
		}

		pager.setAdapter(new FocusPagerAdapter());
		tabIndicator.setVisibility(View.VISIBLE);
		
		// With six pages a limit of five keeps every page attached, so instantiateItem normally
		// runs once per page.
		pager.setOffscreenPageLimit(titles.size()-1);

		tabIndicator.setViewPager(pager);

	}

	class FocusPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {

			return titles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call inflates a fresh view and re-initialises the same fragment object with it,
			// passing the parent pager and position.
			PostsListFragment page = pages.get(position);
			
			final View pageView = LayoutInflater.from(context).inflate(
					R.layout.focus_item, null);
			page.initViews(context,parentPager,pageView,position);
			page.switchTab(position);
			container.addView(pageView);
			return pageView;

		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}
	}
	
	public long getLastShownTime(){
		return lastShownTime ;
	}
	
	public void onHide(){
	
	}
	
	/**
	 * Calls switchTab even when the pager is already on that page, so selecting the current tab
	 * still refreshes it.
	 */
	public void selectPage(int position){
		if(pager.getCurrentItem() != position)
			pager.setCurrentItem(position);
		
		pages.get(position).switchTab(position);
	}
}
