/*
 * Feeds an expandable list of deal categories whose groups and children are string maps. Each
 * child row reuses a holder and shows a default icon. When the child map has a non-empty "image"
 * URL, the row fetches it asynchronously, and the callback finds the icon in the ListView by tag.
 * The superclass then binds the mapped text fields into the same row. Tapping a child reads its
 * "id" and "name" and starts DealsListActivity with them, followed by a slide transition on the
 * hosting Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.activity.DealsListActivity;
import com.torvivex.client.activity7561.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealsPlazaAdapter extends SimpleExpandableListAdapter {
	Context context = null;
	LayoutInflater inflater = null;
	private List<Map<String, String>> groups = null;
	private List<List<Map<String, String>>> children = null;
	
	private ListView listView = null;
	
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	
	
	public DealsPlazaAdapter(Context context, List<? extends Map<String, ?>> groupData,
			int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo, ListView listView) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageLoader.init(context);
		// Keeps the same lists the superclass received, cast to String-valued maps, so
		// getChildView and the click listener can read "image", "id" and "name" directly.
		this.groups = (List<Map<String, String>>)groupData;
		this.children = (List<List<Map<String, String>>>)childData;
		this.listView = listView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return super.getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return super.getChildId(groupPosition, childPosition);
	}

	@Override
	public View getChildView(final int groupPosition, 
			final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		DealsHolder holder = null;
		if(convertView == null) {
			holder = new DealsHolder();
			convertView = inflater.inflate(R.layout.deals_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.deals_item_icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.deals_item_title);
			holder.infoText = (TextView) convertView.findViewById(R.id.deals_item_info);
			
			convertView.setTag(holder);
		} else {
			holder = (DealsHolder) convertView.getTag();
		}
		
		// A new listener is attached on every bind, so a recycled row opens the child it currently
		// shows.
		convertView.setOnClickListener(new DealsItemClickListener(groupPosition, childPosition));
		
		// Resetting the icon and clearing the tag first means a recycled row neither shows the old
		// image nor matches a callback meant for its previous child.
		holder.icon.setImageResource(R.drawable.forum_default_icon);
		holder.icon.setTag(null);
		
		String iconUrl = this.children.get(groupPosition).get(childPosition).get("image");
		if(iconUrl!=null && iconUrl.length() > 0) {
			// The tag joins the URL with the group and child indices, e.g. url + "2_5" for group
			// 2, child 5, so the same image in two rows gets different tags.
			String list_key = iconUrl + Integer.toString(groupPosition)+"_"+Integer.toString(childPosition);
			holder.icon.setTag(list_key);
			Bitmap bitmap = imageLoader.loadBitmapByUrl(list_key, 
					iconUrl, ImageOptions.ImageType.TYPE_0, null, 0, 0, true, new ImageLoadCallback() {
				
						@Override
						public void onLoadComplete(Object keyedTag, String key,
								Bitmap bitmap) {
							ImageView pic = (ImageView)listView.findViewWithTag(keyedTag);
							if (pic != null) {
								pic.setImageBitmap(bitmap);
							}
						}
					});
			if(bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			}
		}
		// Given a non-null convertView, SimpleExpandableListAdapter reuses it instead of
		// inflating, then binds the childFrom keys into the childTo views, filling the text.
		return super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}

	@Override
	public View newChildView(boolean isLastChild, ViewGroup parent) {
		
		return super.newChildView(isLastChild, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return super.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return super.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		return super.getGroupCount();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.deals_plaza_group, null);
		}
		// Marked clickable before the superclass binds the group's text into the inflated row.
		convertView.setClickable(true);
		return super.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View newGroupView(boolean isExpanded, ViewGroup parent) {
		
		return super.newGroupView(isExpanded, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
	
	class DealsHolder { 
		/**
		 * 列表项图标
		 */
		ImageView icon;

		/**
		 * 列表项标题
		 */
		TextView titleText;

		/**
		 * 列表项信息
		 */
		TextView infoText;
	
	}
	
	class DealsItemClickListener implements View.OnClickListener {
		int groupPosition, childPosition = 0;
		public DealsItemClickListener (int groupPostion, int childPostion) {
			this.groupPosition = groupPostion;
			this.childPosition = childPostion;
		}
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> child = (HashMap<String, String>) children.get(groupPosition).get(childPosition);
			String id = child.get("id");
			String title = child.get("name");
			openDealsList(id, title);
		}
		
	}
	/**
	 * The context must be an Activity, because startTransitionAnimation casts it to one after
	 * starting the new screen.
	 */
	private void openDealsList(String id, String title) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		intent.setClass(context, DealsListActivity.class);
		context.startActivity(intent);
		// Runs right after startActivity so the override applies to this transition.
		this.startTransitionAnimation();
	}
	
	
	/**
	 * 开启动画
	 */
	protected void startTransitionAnimation() {
		((Activity) context).overridePendingTransition(R.anim.activity_left_in, 
				R.anim.activity_left_out);
	}
	
}
