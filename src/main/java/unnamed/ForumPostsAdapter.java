/*
 * Binds forum post rows to a ListView; each row is a Map holding a PostsBean under "pb" and a
 * Boolean under "isClick". The constructor looks only at the first row to decide whether the views
 * and replies columns appear for the whole list. getView hides those labels when a row view is
 * first inflated. It then fills the title colour and text, the counts, the last poster and time, a
 * picture marker and a pinned badge from each bean.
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

import java.util.List;
import java.util.Map;

public class ForumPostsAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	private boolean showViews = false;
	private boolean showReplies = false;
	
	public ForumPostsAdapter(Context context, List<Map<String, Object>> data)
	{
		this.context = context;
		this.data = data;
		// The first row decides column visibility for every row, so data must be non-empty here
		// and its bean must be stored under "pb".
		Map<String,Object> posts = data.get(0);
		PostsBean p = (PostsBean)posts.get("pb");
		String views = p.getViews();
		String replies = p.getReplies();
		// A null or empty views value hides the views column; any other string, even "0", shows
		// it.
		if((!"".equalsIgnoreCase(views)) && views != null){
			showViews = true;
		}else {
			showViews = false;
		}
		// Replies follow the same rule: null or empty hides the column.
		if((!"".equalsIgnoreCase(replies)) && replies != null){
			showReplies = true;
		}else {
			showReplies = false;
		}
	}
	
	/**
	 * A null list is stored too, which makes getCount return 0, but no change notification is sent
	 * for it.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
		if(data != null){
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		if(data == null) {
			return 0;
		}
		else {
			return data.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	
	public Map<String, Object> getRow(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostsViewHolder holder = null;
		
		if(convertView == null)
		{
			holder = new PostsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.posts, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.post_title);
			holder.views = (TextView)convertView.findViewById(R.id.views);
			holder.replies = (TextView)convertView.findViewById(R.id.replies);
			holder.lastposter = (TextView)convertView.findViewById(R.id.lastposter);
			holder.lastpost = (TextView)convertView.findViewById(R.id.lastpost);
			holder.gotPic = (ImageView)convertView.findViewById(R.id.got_pic);
			holder.topFlag = (ImageView)convertView.findViewById(R.id.top_flag);
			// Hiding replies also hides views, so views show only when both flags are true.
			// Visibility is set only at inflation; because the flags are fixed in the constructor,
			// recycled rows keep the same state.
			if(!showReplies){
				holder.replies.setVisibility(convertView.GONE);
				holder.views.setVisibility(convertView.GONE);
			}
			if(!showViews){
				holder.views.setVisibility(convertView.GONE);
			}
			convertView.setTag(holder);
		}
		else {
			holder = (PostsViewHolder)convertView.getTag();
		}
		
		Map<String,Object> posts = data.get(position);
		PostsBean p = (PostsBean)posts.get("pb");
		// The "isClick" entry must be a non-null Boolean, since it is unboxed here.
		boolean clicked = (Boolean)data.get(position).get("isClick");
		if (clicked) {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_click));
		}else {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_word));
		}

		holder.views.setText(p.getViews());
		String name = p.getLastposter();
		// A null or empty last poster shows a fixed anonymous label instead.
		if(name != null && !"".equals(name))
		{
			holder.lastposter.setText(name);
		}
		else
			holder.lastposter.setText("匿名");
		holder.lastpost.setText(p.getLastpost());
		holder.replies.setText(p.getReplies());
		//“2”有图
		if("2".equals(p.getAttachment()))
		{
			holder.gotPic.setVisibility(View.VISIBLE);			
		}
		else
		{
			holder.gotPic.setVisibility(View.GONE);
		}
		
		//置顶显示
		String displayOrder = p.getDisplayOrder();
		// The display order values "1", "2" and "3" each show a different pinned badge; any other
		// value hides the badge.
		if("1".equals(displayOrder))
		{
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.local_top);//“本地置顶”
			// Pinned titles get a leading full-width space before the subject. The unpinned case
			// sets the subject alone, so a recycled row never keeps the extra space.
			holder.title.setText("　" + p.getSubject());
		}
		else if("2".equals(displayOrder))
		{
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.classify_top);//“分类置顶”
			holder.title.setText("　" + p.getSubject());
		}
		else if("3".equals(displayOrder))
		{
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.whole_top);//“全局置顶”
			holder.title.setText("　" + p.getSubject());
		}
		else
		{
			holder.topFlag.setVisibility(View.GONE);
			holder.title.setText(p.getSubject());
		}
		return convertView;
	}

	
	
	/**
	 * Cached on each row's tag so that rebinding skips the findViewById lookups.
	 */
	final class PostsViewHolder {
		public ImageView gotPic;
		public ImageView topFlag;
		public TextView title;
		public TextView views;
		public TextView replies;
		public TextView lastposter;
		public TextView lastpost;
	}


}
