/*
 * Pages a fixed list of ready-made views, one view per page. instantiateItem adds the view at that
 * position to the ViewPager and returns the view itself as the page key, isViewFromObject matches
 * by identity, and destroyItem removes the view again.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 每个页面为一个view
 */
public class ViewListPagerAdapter extends PagerAdapter {

	/**
	 * 定义view列表
	 */
	private ArrayList<View> views = null ;
	
	/**
	 * 构造方法
	 */
	public ViewListPagerAdapter( ArrayList<View> views ) {
		this.views = views ;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem( ViewGroup container , int position , Object object ) {
		((ViewPager) container).removeView( views.get( position ) ) ;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return views.size() ;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem( ViewGroup container , int position ) {
		((ViewPager) container).addView( views.get( position ) ) ;
		return views.get( position ) ;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject( View view , Object object ) {
		// Identity works because instantiateItem returns the page view itself as its key.
		return view == object ;
	}

}
