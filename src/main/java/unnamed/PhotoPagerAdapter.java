/*
 * Pages through locally stored pictures in a ViewPager, each page being an inflated layout with a
 * PhotoView, a spinner and a progress label. loadItems turns the keyed map of AddPicItemBean into
 * a list ordered by each bean's position, and places a bean with position -1 in the last slot,
 * which getCount leaves out of paging. instantiateItem tags each page's views with a key from the
 * picture path and position, then asks LocalImageLoader for a thumbnail; a late result is found
 * again through pager.findViewWithTag. updateImage drops a cached entry and swaps the bitmap of a
 * page that is on screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.image.browse.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoPagerAdapter extends PagerAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AddPicItemBean> items = new ArrayList<AddPicItemBean>();
	private ViewPager pager;
	private LocalImageLoader imageLoader = LocalImageLoader.getInstance();
	public PhotoPagerAdapter(Context _context, HashMap<String, AddPicItemBean> _items, ViewPager pager) {
		context = _context;
		loadItems(_items);
		inflater = LayoutInflater.from(context);
		this.pager = pager;
		imageLoader.init(context);
	}

	@Override
	public int getCount() {
		// The last slot is not paged, e.g. 5 items give 4 pages; an empty map gives -1.
		return items.size() - 1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object for each page is the inflated layout itself, so identity is checked by
		// equality with the view.
		return view.equals(object);
	}
	
	/**
	 * Deferring to PagerAdapter's default, which reports positions as unchanged, means
	 * notifyDataSetChanged does not rebuild pages that already exist.
	 */
	public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
	
	public List<AddPicItemBean> getItems() {
		return items;	
	}
	
	private void loadItems(HashMap<String, AddPicItemBean> _items) {
		// The list is first filled with one empty bean per map entry, so remove and add at any
		// index below the size work. Each bean then replaces slot getPosition(), and a bean at -1
		// takes the last slot, e.g. beans at 0, 1 and -1 give [b0, b1, bLast]. A position outside
		// 0..size-1 throws. When two beans claim one slot, the one iterated later wins, and an
		// unclaimed slot keeps its empty bean.
		items.clear();
		for(int i = 0;i<_items.size();i++){
			AddPicItemBean picItemBean = new AddPicItemBean();
			items.add(picItemBean);
		}
		Iterator iter = _items.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String)entry.getKey();
			AddPicItemBean val = _items.get(key);
			int position = val.getPosition();
			if(-1 != position){
				items.remove(position);
				items.add(position, val);
			}
			else
			{
				items.remove(_items.size() - 1);
				items.add(_items.size() - 1, val);
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
		PhotoView imageView = (PhotoView) imageLayout.findViewById(io.rong.app.R.id.image);
		ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		TextView progress = (TextView)imageLayout.findViewById(R.id.progress);
		// Any exception from addView is printed and the page is still built.
		try{
			((ViewPager)view).addView(imageLayout, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The last slot gets no picture and null is returned as its page object.
		if(position == items.size() - 1)
		{
			return null;
		}
		else
		{
			AddPicItemBean item = items.get(position);
			imageView.setImageResource(R.drawable.local_loading);
			// updateImage rebuilds both keys character for character, so the two places must
			// change together, e.g. path /a.jpg at position 2 gives /a.jpg_eidt_pic_pager_2.
			String imageKey = item.getPicPath() + "_eidt_pic_pager_" + position;
			String defaultKey = item.getPicPath() + "_edit_pic_pager_";
			imageView.setTag(imageKey);
			// The spinner and progress label get the page key plus their own suffix, so each can
			// be found on its own through the pager.
			spinner.setTag(imageKey + "_spinner");
			progress.setTag(imageKey + "_progress");
			
			//增加绝对路径
			String esacpeStr = PathUtil.buildPath("/pic/image", String.valueOf(item.getPicPath().hashCode()));
			item.setThumbPath(esacpeStr + "_upload_thumb");
			
			Bitmap bitmap = imageLoader.loadBitmap(imageKey, defaultKey, item.getPicPath(),
					ImageOptions.ImageType.TYPE_1, "_upload_thumb", 1, 0, 0, true,
					new ImageLoadCallback() {// callback
						@Override
						public void onLoadComplete(Object obj, String imageUrl, Bitmap bitmap) {
							View view = pager.findViewWithTag(obj);
							if (view != null && view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bitmap);
							}
						}
						@Override
						public void onLoadFailed(Object obj, String imageUrl, ImageLoadError error) {
							View view = pager.findViewWithTag(obj);
							if (view != null && view instanceof ImageView) {
								((ImageView) view).setImageResource(R.drawable.local_loading);
							}
						}
					});
			// A non-null result is a thumbnail the loader could return at once; otherwise the
			// callback sets it.
			if(bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
		}
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	public void setItems(HashMap<String, AddPicItemBean> _items){
		loadItems(_items);
		notifyDataSetChanged();
	}
	
	/**
	 * Only the shared default key is dropped from the loader cache, and the new bitmap is set only
	 * if a page tagged with the page key is on screen. On every path the method returns false.
	 */
	public boolean updateImage(int position, Bitmap image){
		String imagePath = items.get(position).getPicPath();
		String defaultKey = imagePath + "_edit_pic_pager_";
		String imageKey = imagePath + "_eidt_pic_pager_" + position;
		imageLoader.removeFromCache(defaultKey);
		ImageView imageView = null;
		View view = pager.findViewWithTag(imageKey);
		if (view != null && view instanceof ImageView) {
			imageView = (ImageView)view;
			imageView.setImageBitmap(image);
		}
		notifyDataSetChanged();
		return false;
	} 
}
