/*
 * Shows RSS entries in a ListView, each with a title, a publish time and an optional thumbnail.
 * getView colours read titles differently and hides the thumbnail when the entry has no image URL.
 * Otherwise it asks the shared NetImageLoader for a thumbnail scaled to dimensions read from
 * resources. A finished load is matched back to its row through the ListView by tag and drawn
 * through the LRU cache's display method.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.RSSListBean;

import java.util.List;

public class RssListAdapter extends BaseAdapter {

	private Context context;
	private List<RSSListBean> items;
	private BitmapCache memoryCache = new LruBitmapCache(500);
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	private ListView listView;
	
	/**
	 * These defaults are replaced in the constructor by the rss_list_img_w and rss_list_img_h
	 * dimension resources.
	 */
	private int thumbWidth = 70;
	private int thumbHeight = 60;
	
	public RssListAdapter(Context context, List<RSSListBean> items, ListView listView) {
		this.context = context;
		this.items = items;
		this.listView = listView;
		// The shared loader is initialised with this context before any row loads a thumbnail.
		imageLoader.init(context);
		
		thumbWidth = context.getResources().getDimensionPixelOffset(R.dimen.rss_list_img_w);
		thumbHeight = context.getResources().getDimensionPixelOffset(R.dimen.rss_list_img_h);
	}
	
	public void setData(List<RSSListBean> items) {
		// A null list is stored, so getCount returns 0, but no change notification goes out.
		this.items = items;
		if(items != null){
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		if(items==null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	public RSSListBean getBean(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	final class RssViewHolder {
		public TextView title;
		public TextView date;
		public ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RssViewHolder holder = null;
		if(convertView==null)
		{
			holder = new RssViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.rss_list_item, null);
			holder.title = (TextView)convertView.findViewById(io.rong.app.R.id.title);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.image = (ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}
		else {
			holder = (RssViewHolder)convertView.getTag();
		}
		final RSSListBean rssBean = items.get(position);
		
		// Read entries get a different title colour, and every bind sets one of the two colours.
		boolean isClicked = rssBean.getIsRead();
		if (isClicked) {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_click));
		}else {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_word));
		}
		holder.title.setText(rssBean.getTitle());
		holder.date.setText(rssBean.getPublishtime());
		final String imgCacheKey = rssBean.getImgurl();
		// An empty, null or literal "null" URL hides the image view.
		if(TextUtils.isEmpty(imgCacheKey) || "null".equals(imgCacheKey)) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			
			// For example, URL "p.jpg" at row 2 gives tag key "p.jpg_rss_list_2" and load key
			// "p.jpg_rss_list"; the row number keeps repeated images on separate tags.
			String key = imgCacheKey+"_rss_list_"+position;
			String url_load = imgCacheKey + "_rss_list";
			
			holder.image.setTag(key);
			// The bare URL sits under its own tag id, next to the per-row key.
			holder.image.setTag(R.id.img_url_id, imgCacheKey);
			Bitmap bitmap = imageLoader.loadBitmap(key, url_load, imgCacheKey, ImageOptions.ImageType.TYPE_3, "_rss_thumb", thumbWidth, thumbHeight, true, new ImageLoadCallback() {
				
				@Override
				public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
					// A row rebound to another entry no longer carries this key, so
					// findViewWithTag misses it and the bitmap is not drawn there.
					View view = listView.findViewWithTag(tag);
					if(view != null && view instanceof ImageView) {
						ImageView imageView = (ImageView)view;
						memoryCache.display(bitmap, imageView);
					}
				}
			});
			// Without a bitmap the image is cleared, so a recycled row doesn't keep the previous
			// entry's thumbnail while this one loads.
			if(bitmap != null) {
        		holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageDrawable(null);
			}
		}
		return convertView;
	}

}
