/*
 * Binds a list of posts to text-only rows that show a title, last poster, last post time, view and
 * reply counts and a picture marker. Each row is a map holding a PostsBean under "pb" and a
 * Boolean under "isClick". A title takes the clicked colour when the row's flag is set or
 * ConfigPrefs reports the thread id as read. getView only reads the row map and sets view state;
 * no images are loaded here.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PostsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RightListAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> items;
	
	@Override
	public Object getItem(int arg0) {
		return getPost(arg0);
	}

	public RightListAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.right_list_row, null);
			holder.title = (TextView) convertView.findViewById(R.id.post_title);
			holder.lastposter = (TextView) convertView.findViewById(R.id.lastposter);
			holder.lastpost = (TextView) convertView.findViewById(R.id.lastpost);
			holder.gotPicIcon = (ImageView) convertView.findViewById(R.id.got_pic);
			holder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
			// The top flag is hidden once when the row is inflated, and getView never changes it
			// afterwards.
			holder.topFlag.setVisibility(View.GONE);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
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
		// Short-circuit: ConfigPrefs is consulted only when the row's own flag is false.
		if (isClick 
				|| ConfigPrefs.isThreadRead(post.getTid()))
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
		//最新时间
		holder.lastpost.setText(post.getLastpost());

		// 阅读和回复信息
		String views = post.getViews();
		String replies = post.getReplies();
		// Both counts are made visible first because a recycled row may still have them hidden. An
		// empty replies value then hides both, while an empty views value hides only views.
		holder.replies.setVisibility(View.VISIBLE);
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

		// 是否有图片标识
		String attachment = post.getAttachment();
		// Only the exact string "2" shows the picture marker; null or any other value hides it,
		// and calling equals on the literal cannot throw on null.
		if ("2".equals(attachment)) {
			holder.gotPicIcon.setVisibility(View.VISIBLE);
		} else {
			holder.gotPicIcon.setVisibility(View.GONE);
		}

		
		return convertView;
	}

	final class ViewHolder {
		public TextView title;
		public TextView lastposter;
		public TextView lastpost;
		public ImageView gotPicIcon;
		public ImageView topFlag;
		public TextView views;
		public TextView replies;
	}
}
