/*
 * Renders a two-level forum list: groups carry an HTML title under key "g", and children carry
 * "title", "imgurl" and "todayposts". Both levels reuse holders kept in the view tag. When the
 * "getPicSwitch" preference is "1", each child shows a default icon at once and asks the loader
 * from NetImageLoader.getInstance() for its picture. The load callback finds its target by tag
 * inside the ListView given to the constructor, so a row recycled for another forum is not
 * overwritten. One child, chosen through setSelected, is drawn with a pressed colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import java.util.List;
import java.util.Map;

/**
 * 可展开的版块列表的adapter
 * 
 */
public class ForumExpandableAdapter extends SimpleExpandableListAdapter {

	private Context context;
	List<? extends Map<String, ?>> groups;
	List<? extends List<? extends Map<String, ?>>> children;
	/**
	 * Group and child index of the highlighted child; group index -1 matches no group, so nothing
	 * is highlighted until setSelected is called.
	 */
	private int[] selection = { -1, 0 };
	/**
	 * Loaded from resources on first use and then shared by every child row.
	 */
	private Drawable defaultIcon = null;
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	ListView listView = null ;
	private BitmapCache imageCache = new LruBitmapCache(500);

	@SuppressWarnings("unchecked")
	public ForumExpandableAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] from, int[] to,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo ,ListView listView) {
		super(context, groupData, groupLayout, from, to, childData, childLayout,
				childFrom, childTo);
		this.context = context;
		// The loader is initialised with this context before any child asks it for a bitmap.
		imageLoader.init(context);
		this.groups = groupData;
		this.children = childData;
		this.listView = listView ;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group,
					null);
			holder = new GroupViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.groupto);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The group title is parsed as HTML and shown as plain text, so markup tags are dropped.
		Spanned spanned = Html.fromHtml((String) groups.get(groupPosition).get(
				"g"));
		holder.title.setText(spanned.toString());
		convertView.setClickable(true);

		return convertView;
	}

	@SuppressWarnings("unchecked")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.child,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.forum_icon);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.child_layout);
			holder.name = (TextView) convertView.findViewById(R.id.childname);
			holder.postCount = (TextView) convertView
					.findViewById(R.id.todayposts);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		if ("1".equals(AppPrefsWriter.getValue(context, "torvivex_app", "getPicSwitch",
				String.class))) {
			// 先显示默认图标，再按url加载图标
			holder.icon.setVisibility(View.VISIBLE);
			if (defaultIcon == null) {
				defaultIcon = context.getResources().getDrawable(
						R.drawable.forum_default_icon);
			}
			holder.icon.setImageDrawable(defaultIcon);
			// Clearing the tag of a recycled row means a callback still pending for its previous
			// picture can no longer find this view; with no url the tag stays null.
			holder.icon.setTag(null);
			String imgUrl = (String) children.get(groupPosition).get(
					childPosition).get("imgurl");
			if (!InputUtil.isEmpty(imgUrl)) {
				// The tag joins the url with the sum of the two positions so the callback can find
				// whichever view carries it when the bitmap arrives, e.g. url u at group 1, child
				// 2 gives u_list_3.
				String tagString = imgUrl + "_list_"
						+ (groupPosition + childPosition);
				holder.icon.setTag(tagString);
				String configString = imgUrl + "_list";
				// Only onLoadComplete is handled here, so the default icon set above stays until a
				// bitmap arrives.
				Bitmap bm = imageLoader.loadBitmapKeyed(tagString,
						configString, imgUrl, ImageOptions.ImageType.TYPE_0,
						null, 0, 0, 0, true, new ImageLoadCallback() {

							@Override
							public void onLoadComplete(Object tag, String url, Bitmap bm) {
								// Looks the view up by tag instead of holding holder.icon, because
								// by now the row may be showing another child.
								View v = listView.findViewWithTag(tag);
								if ((v != null) && (v instanceof ImageView)) {
									ImageView iv = (ImageView) v;
									imageCache.display(bm, iv);
								}
							}

						});
				// A non-null return is displayed at once; otherwise the default icon stays until
				// the callback runs.
				if (bm != null) {
					imageCache.display(bm, holder.icon);
				}
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		// Other rows get the selector back because a recycled row may still carry the pressed
		// colour.
		if (groupPosition == selection[0] && childPosition == selection[1]) {
			holder.layout.setBackgroundColor(context.getResources().getColor(
					R.color.child_press_true));
		} else {
			holder.layout
					.setBackgroundResource(R.drawable.child_list_item_selector);
		}
		Spanned spanned = Html.fromHtml((String) children.get(groupPosition)
				.get(childPosition).get("title"));
		holder.name.setText(spanned.toString());

		// 显示今日发帖数量
		String todayPosts = (String) children.get(groupPosition).get(
				childPosition).get("todayposts");
		if (todayPosts != null) {
			Spanned spannedPost = Html.fromHtml(todayPosts);
			// A count that reads "0" after HTML parsing is shown blank, the same as a missing
			// count.
			if ("0".equals(spannedPost.toString())) {
				holder.postCount.setText("");
			} else {
				holder.postCount.setText(spannedPost);
			}
		} else {
			holder.postCount.setText("");
		}

		return convertView;
	}

	/**
	 * Only stores the position; the highlight appears when getChildView next runs for the affected
	 * rows, as this does not notify the list.
	 */
	public void setSelected(int groupPosition, int childPosition) {
		selection[0] = groupPosition;
		selection[1] = childPosition;
	}

	final class GroupViewHolder {
		public TextView title;

		private GroupViewHolder() {}
	}

	final class ChildViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView postCount;
		public RelativeLayout layout;

		private ChildViewHolder() {}
	}
}
