/*
 * Adapts a list of PostsBean to a sub-forum's thread list. getView reuses a holder per row and
 * fills in the view and reply counts, the last poster and an HTML-rendered last-post line. It also
 * sets a picture marker and a title whose pinned level picks one of three flag icons. setPosts
 * swaps the backing list, which getCount, getItem and getPost read directly.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PostsBean;

import java.util.List;

/**
 * 帖子列表数据适配器
 * 用于子版块帖子列表的数据适配
 * 
 */
public class PostsAdapter extends BaseAdapter {
	
	/** 数据上下文 */
	private Context context = null;
	/** 帖子列表数据 */
	private List<PostsBean> posts = null;
	private boolean enabled = false;
	
	/**
	 * 构造函数
	 * @param context 当前context
	 * @param posts 帖子列表数据
	 */
	public PostsAdapter(Context context, List<PostsBean> posts) {
		this.context = context;
		this.posts = posts;
	}
	
	/**
	 * 设置帖子数据
	 * @param posts 帖子数据集
	 */
	public void setPosts(List<PostsBean> posts) {
		// The list is replaced even when null, but a refresh is requested only for a non-null
		// list; getCount then reports 0 for null.
		this.posts = posts;
		if(posts != null) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 获取帖子数量
	 * @return 帖子数量
	 */
	@Override
	public int getCount() {
		return posts == null ? 0 : posts.size();
	}

	/**
	 * 返回指定位置的item数据
	 * @param position 位置
	 * @return Object 说明：帖子为PostsBean类实例
	 */
	public Object getItem(int position) {
		return getPost(position);
	}

	/**
	 * 返回指定位置的帖子数据
	 * @param position 位置
	 * @return PostsBean
	 */
	public PostsBean getPost(int position) {
		// No bounds or null check; an invalid position or a null list throws.
		return this.posts.get(position);
	}

	/**
	 * 返回指定帖子的ID
	 * @param position 位置
	 * @return long 帖子ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * 获取帖子列表数据
	 * @return 帖子列表List<PostsBean>
	 */
	public List<PostsBean> getPosts() {
		// Returns the live list itself, so changes to it show after the next refresh.
		return this.posts;
	}

	/**
	 * 生成指定位置的列表项
	 * @param position 位置
	 * @return View 列表项视图对象
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PostHolder postHolder;
		PostsBean post = posts.get(position);
		if (convertView == null) {
			postHolder = new PostHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.posts, null);
			postHolder.title = (TextView) convertView.findViewById(R.id.post_title);
			postHolder.views = (TextView)convertView.findViewById(R.id.views);
			postHolder.replies = (TextView)convertView.findViewById(R.id.replies);
			postHolder.lastposter = (TextView)convertView.findViewById(R.id.lastposter);
			postHolder.lastpost = (TextView)convertView.findViewById(R.id.lastpost);
			postHolder.onlyLastpost = (TextView)convertView.findViewById(R.id.only_lastpost);
			postHolder.gotPic = (ImageView)convertView.findViewById(R.id.got_pic);
			postHolder.topFlag = (ImageView)convertView.findViewById(R.id.top_flag); 
			convertView.setTag(postHolder);
		} else {
			postHolder = (PostHolder) convertView.getTag();
		}
		
		
		postHolder.views.setText(post.getViews());
		postHolder.replies.setText(post.getReplies());
		
		String lastPoster = post.getLastposter();
		// A null or empty last poster is shown as 匿名 (anonymous).
		if(lastPoster == null || "".equals(lastPoster)) {
			postHolder.lastposter.setText("匿名");
		} else {
			postHolder.lastposter.setText(lastPoster);
		}
	
		// Last-post text may carry HTML, so it is rendered as Spanned to keep its formatting.
		Spanned lastPostDes = Html.fromHtml(post.getLastpost());
		postHolder.lastpost.setText(lastPostDes);
		
		String getPic = post.getAttachment();//标识帖子是否有图片
		// Only attachment value "2" shows the picture marker; any other value, including null,
		// hides it.
		if("2".equals(getPic)) {
			postHolder.gotPic.setVisibility(View.VISIBLE);
		} else {
			postHolder.gotPic.setVisibility(View.GONE);
		}
		
		String isTop = post.getDisplayOrder();//标识帖子是否为置顶帖子
		
		// The subject is parsed as HTML but shown through toString, which keeps the text and drops
		// the markup, e.g. <b>Hi</b> shows as Hi.
		Spanned postSubject = Html.fromHtml(post.getSubject());//显示帖子主题
		 
		// Display orders 1, 2 and 3 each pick their own flag icon and prefix the title with an
		// ideographic space (U+3000), shifting it by one full-width character; any other value
		// hides the flag and shows the bare title.
		if("1".equals(isTop)) {
			postHolder.topFlag.setVisibility(View.VISIBLE);
			postHolder.topFlag.setImageResource(R.drawable.local_top);
			postHolder.title.setText("\u3000" + postSubject.toString());
		} else if("2".equals(isTop)) {
			postHolder.topFlag.setVisibility(View.VISIBLE);
			postHolder.topFlag.setImageResource(R.drawable.classify_top);
			postHolder.title.setText("\u3000" + postSubject.toString());
		} else if("3".equals(isTop)) {
			postHolder.topFlag.setVisibility(View.VISIBLE);
			postHolder.topFlag.setImageResource(R.drawable.whole_top);
			postHolder.title.setText("\u3000" + postSubject.toString());
		} else {
			postHolder.topFlag.setVisibility(View.GONE);
			postHolder.title.setText(postSubject.toString());
		}
		
		return convertView;
	}
	
	/**
	 * 列表项视图类
	 * 用于管理列表项视图的类
	 * 
	 */
	final class PostHolder {
		public TextView title;
		public TextView views;
		public TextView replies;
		public TextView lastposter;
		public TextView lastpost;
		public TextView onlyLastpost;
		public ImageView gotPic;//带有图片标识
		public ImageView topFlag;//置顶标识
	}
}
