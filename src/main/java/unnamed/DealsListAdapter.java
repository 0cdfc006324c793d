/*
 * Feeds a list of deal items into a ListView, one row per item, with a title, an optional address,
 * a view count and an optional preview image. setData supplies the items and, optionally, a list
 * of NearbyItem entries. When that second list is present it sets the row count and order: each
 * entry points by index into the items list and carries a distance, which is shown in the row's
 * date label. Preview images come from the shared NetImageLoader. A finished download finds its
 * ImageView again through the ListView by tag, so a row rebound in the meantime does not receive
 * it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PlazaItemBean;

import java.util.ArrayList;
import java.util.List;

public class DealsListAdapter extends BaseAdapter {

	/**
	 * Shared loader singleton; the constructor calls init with the context before any row asks it
	 * for a bitmap.
	 */
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	
	Context context = null;
	LayoutInflater inflater = null;
	int imageHeight = 0;					// 图片的高
	LinearLayout.LayoutParams imageLayoutParams = null;
	
	public DealsListAdapter(Context context, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Every preview image is a quarter of the screen height and fills the row width, e.g. a
		// 1920-pixel-tall display gives 480-pixel images.
		imageHeight = metrics.heightPixels / 4;
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imageHeight);
		
		imageLoader.init(this.context);
		// Kept so that image callbacks can look up the view that still carries a request's tag.
		this.listView = listView;
	}
	
	List<PlazaItemBean> items = new ArrayList<PlazaItemBean>();
	private ListView listView = null;
	
	/**
	 * When non-null, this list replaces items as the row source; each entry's index selects the
	 * item and its distance fills the date label.
	 */
	private List<NearbyItem> nearby = null;
	
	/**
	 * A null items list is ignored entirely, so nearby is not updated either in that case. Passing
	 * real items with a null nearby returns the adapter to plain item order.
	 */
	public void setData(List<PlazaItemBean> items,List<NearbyItem> nearby) {
		if(items != null){
			this.items = items;
			this.nearby = nearby;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// The count follows nearby when it is set, e.g. 10 items with 3 nearby entries show 3
		// rows.
		if (nearby != null) {
			return nearby.size();
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (nearby != null) {
			// Rows map through nearby: row 0 returns the item at the first entry's index.
			return items.get(nearby.get(position).getIndex());
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<PlazaItemBean> getItems() {
		return items;
	}

	/**
	 * Holds the row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	class PlazaViewHolder
	{
		ImageView image;
		TextView title;
        TextView location;
        TextView date;
		TextView views;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlazaViewHolder holder = null;
		if(convertView == null) {
			holder = new PlazaViewHolder();
			convertView = inflater.inflate(R.layout.deals_child_list_item, null);
			
			holder.image = (ImageView)convertView.findViewById(R.id.deals_child_list_item_image_prev);
			// The shared layout params give each newly inflated image the quarter-screen height
			// computed in the constructor.
			holder.image.setLayoutParams(imageLayoutParams);

            holder.title = (TextView)convertView.findViewById(R.id.deals_child_list_item_title);
            holder.location = (TextView)convertView.findViewById(R.id.deals_child_list_item_location);
            holder.date = (TextView)convertView.findViewById(R.id.deals_child_list_item_date);
			holder.date.setVisibility(View.GONE);

			holder.views = (TextView)convertView.findViewById(R.id.deals_child_list_item_looked);
			convertView.setTag(holder);
		}
		else {
			holder = (PlazaViewHolder)convertView.getTag();
		}
		
		// The date label is hidden again on every bind because a recycled row may have shown a
		// distance; it is made visible below only when nearby is set.
		holder.date.setVisibility(View.GONE);
		PlazaItemBean item;
		if(nearby != null){
			NearbyItem nearbyItem = nearby.get(position);
			item = items.get(nearbyItem.getIndex());
			int distance = nearbyItem.getDistance();
			String location = "未知";
			// Integer.MAX_VALUE marks an unknown distance and shows the same placeholder text as
			// the default.
			if(distance==Integer.MAX_VALUE) {
				location = "未知";
			}else if(distance > 1000){
				// Kilometres to two decimals, e.g. 2567 m gives 256 then 2.56, shown as 2.56km.
				// Exactly 1000 stays 1000m.
				location = (distance/10)/100.0+"km";
			} else {
				// Values up to and including 1000 are shown in plain metres, e.g. 850 gives 850m.
				location = distance+"m";
			}
			holder.date.setText(location);
			holder.date.setVisibility(View.VISIBLE);
		}else {
			item = items.get(position);
		}
		items.get(position);

		// Read items get a different title colour from unread ones, and every bind sets one of the
		// two, so recycled rows don't keep the old colour.
		boolean isClicked = item.getIsRead();
		if (isClicked) {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_click));
		}else {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_word));
		}
		holder.title.setText(item.getTitle());
		
		// A null or empty address hides the location label, so a recycled row never shows an
		// earlier row's address.
		if((item.getAddr() == null)
				|| (item.getAddr().length() == 0))
		{
			holder.location.setVisibility(View.GONE);
		}
		else
		{
			holder.location.setText(item.getAddr());
			holder.location.setVisibility(View.VISIBLE);
		}
		holder.views.setText(item.getViews());
		// Only an image flag of "1" shows the preview; any other value hides the image view.
		if("1".equals(item.getImage()))
		{
			holder.image.setVisibility(View.VISIBLE);
			// The placeholder drawable and a cleared tag are set first, so a recycled row neither
			// shows nor receives an earlier row's picture.
			holder.image.setImageResource(R.drawable.ad61);
			holder.image.setTag(null);
        	String url = item.getImageUrl();
        	if(url != null && url.length() > 0){
        		// The key joins the URL and the row position, e.g. "a.jpg" at row 3 gives
        		// "a.jpg3", so the same image in two rows gets separate tags.
        		final String loadingKey =  url+position;
        		holder.image.setTag(loadingKey);
        		Bitmap bitmap = imageLoader.loadBitmapByUrl(loadingKey, url, ImageOptions.ImageType.TYPE_0, null, 0, 0, true, new ImageLoadCallback() {
					
					@Override
					public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
						// findViewWithTag finds the ImageView only while it still carries this
						// key; once the row is rebound the lookup returns null and the bitmap is
						// dropped.
						ImageView image = (ImageView) listView.findViewWithTag(tag);
						if(image != null){
							image.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadFailed(Object tag, String url, ImageLoadError error) {
						ImageView image = (ImageView) listView.findViewWithTag(tag);
						if(image != null){
							// A failed load shows the failure drawable, under the same
							// tag-matching rule as a success.
							image.setImageResource(R.drawable.load_pic_fail);
						}
					}
				});
        		
        		// When the loader returns a bitmap directly it is shown now; a null return leaves
        		// the placeholder in place.
        		if(bitmap != null) {
        			holder.image.setImageBitmap(bitmap);
        		}
        	}
		}else{
			holder.image.setVisibility(View.GONE);
		}
		return convertView;
	}

}
