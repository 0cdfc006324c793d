/*
 * Builds a grouped resource list for a ResListView, where each ResourceDataBean is either a
 * category header row or a resource row. Resource rows choose an action from the resource type.
 * App packages are compared with the apps installed on the device to offer download, update or
 * open; type "2" opens a share screen for browsing; type "3" opens a download URL. A floating
 * header taken from the top view is driven through getGroupState and setGroupOffset, which set its
 * text, its background and a negative top margin. Clicks go through ItemClickListener, which
 * raises a resource's stored count, reports it through ResourceManager and starts an activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.ResShareActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.ResourceDataBean;
import com.torvivex.client.view.ResListView;

import java.util.ArrayList;
import java.util.List;

public class ResourceListAdapter extends BaseAdapter implements ResListView.GroupHeadAdapter {

	private Context context;
	private ResListView listView;

	private LayoutInflater inflater = null;
	/**
	 * Filled once in the constructor, so apps installed or removed later are not seen until a new
	 * adapter is built.
	 */
	private ArrayList<AppInfo> installedApps = null;
	
	private List<ResourceDataBean> resources;
	
	private TextView groupHeader;
	private LinearLayout.LayoutParams groupHeaderParams;
	
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	/**
	 * Used only to put finished icons onto their image views.
	 */
	private BitmapCache memoryCache = new LruBitmapCache(500);
	
	/**
	 * Indexed by group id modulo 7, so every non-negative id maps to one of these seven
	 * backgrounds; categoryIconsSelected uses the same index for the floating header.
	 */
	private int[] categoryIcons = { 
			R.drawable.ic_resources_1,
			R.drawable.ic_resources_2,
			R.drawable.ic_resources_3,
			R.drawable.ic_resources_4,
			R.drawable.ic_resources_5,
			R.drawable.ic_resources_6,
			R.drawable.ic_resources_7,
	};
	
	private int[] categoryIconsSelected = {
			R.drawable.ic_resources_1_on,
			R.drawable.ic_resources_2_on,
			R.drawable.ic_resources_3_on,
			R.drawable.ic_resources_4_on,
			R.drawable.ic_resources_5_on,
			R.drawable.ic_resources_6_on,
			R.drawable.ic_resources_7_on,
	};
	
	/**
	 * Action codes passed to ItemClickListener; the container listener uses 0, which matches none
	 * of them.
	 */
	final static int ACTION_BROWSE = 2;		//浏览
	final static int ACTION_DOWNLOAD = 3;	//下载
	final static int ACTION_INSTALL = 10;	//安装
	final static int ACTION_UPDATE = 11;	//更新
	final static int ACTION_OPEN = 12;		//打开
	
	public ResourceListAdapter(Context context, ResListView listView,ViewGroup topView, ResourceBean res) {
		this.context = context;
		this.listView = listView;
		// resources must hold at least one entry, since index 0 is read below.
		this.resources = res.getResource();
		this.installedApps = AppUtil.getInstalledApps(this.context);
		//第一个为分类名的情况
		groupHeader = (TextView)topView.findViewById(R.id.community_res_group_header);
		// When the first entry is a category, the floating header shows its name from the start;
		// otherwise it stays hidden until setGroupOffset changes it.
		if(resources.get(0).getIsCategory())
		{
			groupHeader.setText(resources.get(0).getCategory());
			groupHeader.setVisibility(View.VISIBLE);
		}
		else
			groupHeader.setVisibility(View.GONE);
		// The header's own layout params are kept and reused, so setGroupOffset only changes the
		// top margin.
		groupHeaderParams = (LinearLayout.LayoutParams) groupHeader.getLayoutParams();
		inflater = LayoutInflater.from(this.context);
	}
	
	//0：分组项，2：下一项为分组，1：其它
	@Override
	public int getGroupState(int pos) {
		// Position 0 always reports 1. Other positions report 0 for a category row and 2 when the
		// next row is a category, e.g. rows [cat, app, app, cat] give 1, 1, 2, 0.
		int groupState = 1;
		if(pos != 0)
		{
			if(getItemViewType(pos) == 0)
				groupState = 0;
			else if(getItemViewType(pos+1) == 0)
				groupState = 2;
		}
		return groupState;
	}
	
	@Override
	public void setGroupOffset(int pos, int offset) {
		// Null, empty, "null" and "0" category names all hide the floating header.
		String categoryName = resources.get(pos).getCategory();
		if(("".equals(categoryName) || categoryName == null || "null".equals(categoryName) || "0".equals(categoryName))){
			groupHeader.setVisibility(View.GONE);
		} else {
			// At position 0 the header stays hidden even when the name is valid.
			if(pos == 0){
				groupHeader.setVisibility(View.GONE);
			}else {
				groupHeader.setText(categoryName);
				groupHeader.setVisibility(View.VISIBLE);
				int groupId = resources.get(pos).getGroupId();
				// A group id of -1 keeps whatever background the header had before.
				if(groupId != -1){
					// For example, group id 9 gives index 2, the third selected background.
					int index = groupId%7;
					groupHeader.setBackgroundResource(categoryIconsSelected[index]);
				}
		 	}
		}
		// The offset becomes a negative top margin, e.g. an offset of 12 sets the margin to -12,
		// shifting the header up by that many pixels.
		groupHeaderParams.setMargins(0, -offset, 0, 0);
		groupHeader.setLayoutParams(groupHeaderParams);
	}
	
	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Category rows are type 0 and resource rows type 1, matching the two types in
		// getViewTypeCount, so recycled views are only handed back for the same row type.
		return resources.get(position).getIsCategory() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public class GroupViewHolder
	{
		public TextView groupTitle;
	}
	
	public class ChildViewHolder
	{
		public LinearLayout container;
		public TextView size;
		public TextView perform;
		public TextView detail;
		public TextView title;
		public TextView version;
		public ImageView icon;
		public View divider;
		public TextView download;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResourceDataBean item = resources.get(position);
		GroupViewHolder groupViewHolder = null;
		ChildViewHolder childViewHolder = null;
		// Because the list recycles views per type, a recycled convertView's tag holds the holder
		// class that matches this type.
		int type = getItemViewType(position);
		if(convertView == null)
		{
			if(type == 0)
			{
				convertView = inflater.inflate(R.layout.community_group_item, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.groupTitle = (TextView)convertView.findViewById(R.id.community_res_group);
				convertView.setTag(groupViewHolder);
			}
			if(type == 1)
			{
				convertView = inflater.inflate(R.layout.community_res_item_child, null);
				childViewHolder = new ChildViewHolder();
				childViewHolder.container = (LinearLayout)convertView.findViewById(R.id.community_res_item);
				childViewHolder.size = (TextView)convertView.findViewById(R.id.community_res_item_size);
				childViewHolder.perform = (TextView)convertView.findViewById(R.id.community_res_item_perform);
				childViewHolder.title = (TextView)convertView.findViewById(R.id.community_res_item_title);
				childViewHolder.download = (TextView)convertView.findViewById(R.id.community_res_item_download);
				// The container listener is created once, with the first position and action 0.
				// Its onClick uses only the clicked view, so toggling the introduction works for
				// whatever row the view later shows.
				childViewHolder.container.setOnClickListener(new ItemClickListener(position,0,childViewHolder.download));
				childViewHolder.divider = convertView.findViewById(R.id.community_res_item_divider);
				childViewHolder.detail = (TextView)convertView.findViewById(R.id.community_res_item_detail);
				childViewHolder.version = (TextView)convertView.findViewById(R.id.community_res_item_version);
				childViewHolder.icon = (ImageView)convertView.findViewById(R.id.community_res_item_img);
				convertView.setTag(childViewHolder);
			}
		}
		else
		{
			if(type == 0)
				groupViewHolder = (GroupViewHolder)convertView.getTag();
			if(type == 1)
				childViewHolder = (ChildViewHolder)convertView.getTag();
		}
		if(type == 0)
		{
			groupViewHolder.groupTitle.setText(item.getCategory());
			// Same modulo rule as the floating header, e.g. group id 14 gives index 0.
			int index = item.getGroupId()%7;
			groupViewHolder.groupTitle.setBackgroundResource(categoryIcons[index]);
			groupViewHolder.groupTitle.setVisibility(View.VISIBLE);
		}
		if(type == 1)
		{
			childViewHolder.title.setText(item.getName());
			childViewHolder.detail.setText(item.getIntroduction());
			
			//判断版本号是否为空
			String versionNumber = item.getApkVersionNumber();
			// Only an exactly empty version string hides the version label.
			if("".equals(versionNumber)){
				childViewHolder.version.setVisibility(View.GONE);
			} else {
				childViewHolder.version.setText("版本号："+versionNumber);
				childViewHolder.version.setVisibility(View.VISIBLE);
			}
			
			String type_ = item.getType();
			// Type "1" is an app package. actionType starts as install and changes only if an
			// installed app with the same package name is found.
			if("1".equals(type_))
			{
				int actionType = ACTION_INSTALL;
				childViewHolder.size.setVisibility(View.INVISIBLE);
				childViewHolder.download.setText(item.getApkSize()+"M");
				String packageName = item.getPackageName();
				String packageVersionCode = item.getApkVersionCode();
				// The installed-app check runs only when both the version code and the package
				// name are non-empty.
				if((!"".equals(packageVersionCode)) && (!"".equals(packageName)))
				{
					for(int i=0;i<installedApps.size();i++)
					{
						AppInfo app = installedApps.get(i);
						if(packageName.equals(app.getPackageName()))
						{
							try
							{
								// A server version code above the installed one offers update, and
								// an equal or lower one offers open, e.g. 12 against an installed
								// 10 gives update.
								if(Integer.parseInt(packageVersionCode) > app.getVersionCode())
								{
									actionType = ACTION_UPDATE;
									childViewHolder.perform.setText(R.string.btn_word_update);
									childViewHolder.perform.setOnClickListener(new ItemClickListener(position,actionType,childViewHolder.download));
								}
								else
								{
									actionType = ACTION_OPEN;
									childViewHolder.perform.setText(R.string.btn_word_open);
									childViewHolder.perform.setOnClickListener(new ItemClickListener(position,actionType,childViewHolder.download));
								}
							}
							catch(NumberFormatException e)
							{
								actionType = ACTION_OPEN;
								childViewHolder.perform.setText(R.string.btn_word_open);
								childViewHolder.perform.setOnClickListener(new ItemClickListener(position,actionType,childViewHolder.download));
							}
							// The first matching package ends the search.
							break;
						}
					}
				}
				// With no matching installed app, or with missing package data, the row keeps the
				// download label and the install action.
				if(actionType == ACTION_INSTALL)
				{
					childViewHolder.perform.setText(R.string.btn_word_download);
					childViewHolder.perform.setOnClickListener(new ItemClickListener(position,actionType,childViewHolder.download));
				}
			}
			// Type "2" is a browsable link showing a formatted view count; type "3" is a file
			// showing its size and a download count.
			if("2".equals(type_))
			{
				childViewHolder.size.setVisibility(View.INVISIBLE);
				childViewHolder.download.setText(CountFormatter.formatCount(item.getDownloads())+"次浏览");
				childViewHolder.perform.setText(R.string.btn_word_open);
				childViewHolder.perform.setOnClickListener(new ItemClickListener(position,ACTION_BROWSE,childViewHolder.download));
			}
			if("3".equals(type_))
			{
				childViewHolder.size.setText(item.getSize()+"M");
				childViewHolder.size.setVisibility(View.VISIBLE);
				childViewHolder.download.setText(CountFormatter.formatCount(item.getDownloads())+"次下载");
				childViewHolder.perform.setText(R.string.btn_word_download);
				childViewHolder.perform.setOnClickListener(new ItemClickListener(position,ACTION_DOWNLOAD,childViewHolder.download));
			}
			
			//图片
			final String imgCacheKey = item.getIcon();
			// The raw icon URL is stored under a separate tag id, apart from the per-position key
			// used for the callback lookup.
			childViewHolder.icon.setTag(R.id.img_url_id, imgCacheKey);
			// The placeholder is set first, so a recycled row doesn't show an earlier icon while
			// this one loads.
			childViewHolder.icon.setImageResource(R.drawable.nopic);
			
			// For example, icon "x.png" at position 4 gives key "x.png_list_4" and load key
			// "x.png_list"; the position part stops two rows that share an icon from sharing a
			// tag.
			String key = imgCacheKey + "_list_" + position;
			String url_load = imgCacheKey + "_list";
			
			childViewHolder.icon.setTag(key);
			Bitmap bitmap = imageLoader.loadBitmapKeyed(key, url_load, imgCacheKey, ImageOptions.ImageType.TYPE_0, null, 0, 0, 0, true, new ImageLoadCallback() {
				
				@Override
				public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
					// Only a view still tagged with this key receives the bitmap; rows rebound
					// since the request no longer match and are skipped.
					View view = listView.findViewWithTag(tag);
					if(view != null && view instanceof ImageView) {
						ImageView imageView = (ImageView)view;
						memoryCache.display(bitmap, imageView);
					}
				}
			});
			// A bitmap returned directly is shown at once through the cache.
			if(bitmap != null) {
				memoryCache.display(bitmap, childViewHolder.icon);
			}
		}
		return convertView;
	}

	/**
	 * One listener class serves both the row container and the perform button, telling them apart
	 * by the clicked view's id.
	 */
	class ItemClickListener implements View.OnClickListener
	{
		private int position;
		private int action;
		private TextView button;
		
		public ItemClickListener(int position,int action,final TextView button)
		{
			this.position = position;
			this.action = action;
			this.button = button;
		}
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId())
			{
			case R.id.community_res_item:
				View introduce = v.findViewById(R.id.community_res_item_introduce);
				View divider = v.findViewById(R.id.community_res_item_divider);
				// Clicking the row toggles its introduction and divider together.
				if(introduce.getVisibility() == View.VISIBLE)
				{
					introduce.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
				}
				else
				{
					introduce.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.community_res_item_perform:
				// Install and update both count the click and then open the APK URL in a viewer.
				if(ACTION_INSTALL == action || ACTION_UPDATE == action)
				{
					//安装就是下载
					incrementDownloads(position);
					openUrl((resources.get(position).getApkUrl()));
				}
				if(ACTION_OPEN == action)
				{
					AppUtil.launchApp(context, resources.get(position).getPackageName());
				}
				if (ACTION_BROWSE == action) {
					incrementDownloads(position);
					// The label is rewritten with the just-incremented count, so it changes
					// without waiting for a rebind.
					if(button != null){
						button.setText(resources.get(position).getDownloads()+"次浏览");
					}
					openShareActivity(resources
							.get(position).getUrl(),
							resources.get(position).getName());
				}
				if (ACTION_DOWNLOAD == action) {
					incrementDownloads(position);
					if(button != null){
						button.setText(resources.get(position).getDownloads()+"次下载");
					}
					openUrl(resources.get(position).getUrl());
				}
				break;
			}
		}
	}
	
	/**
	 * The share screen receives the URL and title as extras. The context must be an Activity,
	 * because it is cast to one for the transition animation.
	 */
	private void openShareActivity(String url, String title){
		Intent shareIntent = new Intent(context, ResShareActivity.class);
		shareIntent.putExtra("resUrl", url);
		shareIntent.putExtra("title", title);
		context.startActivity(shareIntent);
		((Activity) context).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}
	
	private void openUrl(String url) {
		// A null, empty or literal "null" URL shows a wrong-URL toast instead of starting a
		// viewer.
		if(url != null && !"".equals(url) && !"null".equals(url))
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.wrong_url, Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 下载/浏览+1 */
	private void incrementDownloads(int position) {
		String downloads = resources.get(position).getDownloads();
        // A null or unparseable count falls back to 1, so such a resource reads 1 after the click.
        // Parsing as a float also accepts values like "12.5".
        float intDownloads = 1;
        try {
        	intDownloads = Float.parseFloat(downloads) + 1;
        } catch (Exception e) {
        }
            // 格式化显示
        String countStr = CountFormatter.formatCount(""+intDownloads);
        resources.get(position).setDownloads(countStr);
        
        // Every increment is also reported by resource id through ResourceManager.
        reportDownload(resources.get(position).getId());
	}
	
	private void reportDownload(String resId) {
		ResourceManager manager = new ResourceManager(context);
		manager.setResource(resId);
	}
}
