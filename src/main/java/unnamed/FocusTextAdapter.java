/*
 * Binds a ListView of activity posts to inflated rows that show a title, view and reply counts, an
 * activity time line and a thumbnail. Each row is a map holding a PostsBean under "pb" and a
 * Boolean under "isClick". The time shown is the first usable value among the activity time, the
 * expiration and the dateline. Thumbnails follow the same path as in FocusImageAdapter: a default
 * icon is shown, the ImageView is tagged with a key built from the attachment URL and position,
 * and NetImageLoader either returns a bitmap at once or calls back later.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

public class FocusTextAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> items;

	private Drawable defaultIcon = null;

	/**
	 * One cache per adapter, built with 500; the callback in getView passes every late bitmap to
	 * it.
	 */
	private BitmapCache cache = new LruBitmapCache(500);

	// 图片加载器
	private NetImageLoader imageLoader = NetImageLoader.getInstance();

	private ListView listView = null;
	
	@Override
	public Object getItem(int arg0) {
		return getPost(arg0);
	}

	public FocusTextAdapter(Context context, ListView listView, List<Map<String, Object>> items) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.focus_act_text_list_row, null);
			holder.image = (ImageView) convertView.findViewById(R.id.focus_img);
			holder.title = (TextView) convertView.findViewById(R.id.post_title);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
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

		String views = post.getViews(); 
		String replies = post.getReplies();
		
        // Fallback chain: the activity time is used unless it is empty, in which case the
        // expiration is used. If the result is empty or "0", the dateline is used instead. Thus
        // act_time "0" goes straight to the dateline, and the expiration is shown only when
        // act_time is empty and the expiration is neither empty nor "0".
        String startTime =post.getAct_time();
		if(TextUtils.isEmpty(startTime)){
			startTime = post.getExpiration();
		}
		if(TextUtils.isEmpty(startTime)||"0".equals(startTime)){
			startTime = post.getDateline();
		}

		// 阅读和回复信息
		holder.replies.setVisibility(View.VISIBLE);
		// Both counts are made visible first because a recycled row may still have them hidden. An
		// empty replies value then hides both, while an empty views value hides only views.
		holder.views.setVisibility(View.VISIBLE);
		if (replies == null || "".equals(replies)) {
			holder.replies.setVisibility(View.GONE);
			holder.views.setVisibility(View.GONE);
		}

		if (views == null || "".equals(views)) {
			holder.views.setVisibility(View.GONE);
		}
		holder.views.setText(post.getViews());
		holder.replies.setText(post.getReplies());
		
		// The time is always shown, after a fixed label, whichever source supplied it.
		holder.timeText.setText("活动时间："+startTime);

		if (defaultIcon == null) {
			defaultIcon = context.getResources().getDrawable(R.drawable.ic_community_center_photo);
		}
		// The default icon is loaded once and set on every bind so a recycled row does not keep
		// the previous post's picture.
		holder.image.setImageDrawable(defaultIcon);

		String icon = post.getAttachmenturl();

		int imageWidth = holder.image.getWidth();
		int imageHeigth = holder.image.getHeight();

		// e.g. icon x.jpg at position 2 gives x.jpg_focus_list_2; the callback finds the row again
		// by this tag.
		String imageKey = icon + "_focus_list_" + position;
		String defaultKey = icon + "_focus_list";

		holder.image.setTag(imageKey);

		Bitmap bit = imageLoader.loadBitmapKeyed(imageKey, defaultKey, icon,
				ImageOptions.ImageType.TYPE_2, "_focus_list_thumb", 0, 0, 0, true,
				new ImageLoadCallback() {// callback

					@Override
					public void onLoadComplete(Object obj, String imageUrl, Bitmap bitmap) {
						// The bitmap is handed to cache.display together with the view. This callback
						// never sets it on the view directly.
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
		public TextView views;
		public TextView replies;
		public TextView timeText;
	}
}
