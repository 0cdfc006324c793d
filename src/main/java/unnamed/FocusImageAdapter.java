/*
 * Binds a ListView of posts to inflated rows that show a title, last poster, view and reply counts
 * and a thumbnail. Each row is a map holding a PostsBean under "pb" and a Boolean under "isClick".
 * getView fills the text fields, shows a shared default icon and tags the ImageView with a key
 * built from the attachment URL and position. It then asks NetImageLoader for the bitmap: a result
 * returned at once is set directly, and a later one is found again through
 * listView.findViewWithTag and handed to an LruBitmapCache for display.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PostsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FocusImageAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> items;

	private Drawable defaultIcon = null;

	/**
	 * One cache per adapter, built with 500; every asynchronous load result in getView goes
	 * through it.
	 */
	private BitmapCache cache = new LruBitmapCache(500);

	// 图片加载器
	private NetImageLoader imageLoader = NetImageLoader.getInstance();

	private ListView listView = null;
	
	@Override
	public Object getItem(int arg0) {
		return getPost(arg0);
	}

	public FocusImageAdapter(Context context, ListView listView, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
		this.listView = listView;
	}

	public void setItems(List<Map<String, Object>> items)
	{
		this.items = items;
		// A null list is swapped for an empty one, so later getView and getPost calls see a list.
		if(this.items == null)
			this.items = new ArrayList<Map<String, Object>>();
		
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Map<String, Object> getPost(int position) {
		// Precondition: 0 <= position < getCount(); anything else throws IndexOutOfBoundsException
		// from the list.
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<Map<String, Object>> getItems()
	{
		return items;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.focus_img_text_list_row, null);
			holder.image = (ImageView) convertView.findViewById(R.id.focus_img);
			holder.title = (TextView) convertView.findViewById(R.id.post_title);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
			holder.lastposter = (TextView) convertView.findViewById(R.id.lastposter);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		PostsBean post = (PostsBean) items.get(position).get("pb");
		
		// Every row map needs a Boolean under "isClick"; unboxing a missing one throws
		// NullPointerException.
		boolean isClick = (Boolean) items.get(position).get("isClick");
		if (isClick)
		{
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_click));
		}
		else
		{
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_word));
		}

		holder.title.setText(post.getSubject());
		
		String lastposter = post.getLastposter();
		if (lastposter != null && !"".equals(lastposter))
		{
			holder.lastposter.setText(lastposter);
		}
		else
		{
			// A null or empty last poster is replaced by fixed fallback text.
			holder.lastposter.setText("匿名");
		}

		String views = post.getViews();
		String replies = post.getReplies();
 
		// 阅读和回复信息
		holder.replies.setVisibility(View.VISIBLE);
		// Both counts are made visible first because a recycled row may still have them hidden. An
		// empty replies value then hides both, while an empty views value hides only views, e.g.
		// replies "3" with views "" shows replies alone.
		holder.views.setVisibility(View.VISIBLE);
		if (replies == null || "".equals(replies)) {
			holder.replies.setVisibility(View.GONE);
			holder.views.setVisibility(View.GONE);
		}

		if (views == null || "".equals(views)) {
			holder.views.setVisibility(View.GONE);
		}
		// The text is set even when the view is hidden, so a row made visible again shows current
		// values.
		holder.views.setText(post.getViews());
		holder.replies.setText(post.getReplies());

		if (defaultIcon == null) {
			defaultIcon = context.getResources().getDrawable(R.drawable.forum_default_icon);
		}
		// The default icon is set on every bind so a recycled row never keeps the previous post's
		// picture while the new one loads.
		holder.image.setImageDrawable(defaultIcon);

		String icon = post.getAttachmenturl();

		int imageWidth = holder.image.getWidth();
		int imageHeigth = holder.image.getHeight();

		// e.g. icon x.jpg at position 4 gives x.jpg_focus_list_4 for this row and x.jpg_focus_list
		// as the shared default key.
		String imageKey = icon + "_focus_list_" + position;
		String defaultKey = icon + "_focus_list";

		holder.image.setTag(imageKey);

		Bitmap bit = imageLoader.loadBitmapKeyed(imageKey, defaultKey, icon,
				ImageOptions.ImageType.TYPE_2, "_focus_list_thumb", 0, 0, 0, true,
				new ImageLoadCallback() {// callback

					@Override
					public void onLoadComplete(Object obj, String imageUrl, Bitmap bitmap) {
						// If the row has been rebound to another key, the lookup fails and the
						// bitmap is not used. Otherwise it goes to cache.display with the view.
						View view = listView.findViewWithTag(obj);
						if (view != null && view instanceof ImageView) {
							ImageView image = (ImageView) view;
							cache.display(bitmap, image);
						}
					}
				});
		// A non-null result is a bitmap the loader could return at once; otherwise the row waits
		// for the callback.
		if (bit != null) {
			holder.image.setImageBitmap(bit);
		}

		return convertView;
	}

	final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView lastposter;
		public TextView views;
		public TextView replies;
	}
}
