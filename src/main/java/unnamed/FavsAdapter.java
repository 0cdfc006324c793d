/*
 * Binds a list of favourite posts to list rows, each row showing subject, view and reply counts,
 * last poster, last post time and a picture marker. The list comes in through the constructor or
 * setFavs and is read on each getView call. Each row reuses a FavsViewHolder stored as its view
 * tag, so the child lookups run only when a row is first inflated.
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
import com.torvivex.client.bean.FavsBean;

import java.util.List;

/**
 * 我的收藏 adapter
 * 
 */
public class FavsAdapter extends BaseAdapter {

	private Context context;
	private List<FavsBean> favs;

	public FavsAdapter(Context context, List<FavsBean> favs) {
		this.context = context;
		this.favs = favs;
	}

	/**
	 * 设置帖子列表数据
	 * 
	 * @param favs
	 */
	public void setFavs(List<FavsBean> favs) {
		// A null list is stored but the list view is not notified; getCount reports 0 whenever the
		// list next asks.
		this.favs = favs;
		if (this.favs != null) {
			this.notifyDataSetChanged();
		}
	}

	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return this.favs == null ? 0 : this.favs.size();
	}

	public FavsBean getFav(int position) {
		return this.favs.get(position);
	}

	public Object getItem(int position) {
		return this.getFav(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<FavsBean> getFavs() {
		return this.favs;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		FavsViewHolder item = null;

		// The holder is saved as the tag so a recycled convertView reaches its children without
		// another findViewById.
		if (convertView == null) {
			item = new FavsViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.posts, null);
			item.subject = (TextView) convertView.findViewById(R.id.post_title);
			item.views = (TextView) convertView.findViewById(R.id.views);
			item.replies = (TextView) convertView.findViewById(R.id.replies);
			item.lastposter = (TextView) convertView
					.findViewById(R.id.lastposter);
			item.lastpost = (TextView) convertView.findViewById(R.id.lastpost);
			item.onlyLastpost = (TextView) convertView.findViewById(R.id.only_lastpost) ;
			item.gotPic = (ImageView) convertView.findViewById(R.id.got_pic);
			convertView.setTag(item);
		} else {
			item = (FavsViewHolder) convertView.getTag();
		}

		FavsBean fav = this.favs.get(position);
		String lastposter = fav.getLastposter();
		// Both null and the empty string fall back to a fixed anonymous label.
		if (lastposter != null && !("".equals(lastposter))) {
			item.lastposter.setText(lastposter);
		} else {
			item.lastposter.setText("匿名");
		}
		item.lastpost.setText(fav.getLastpost());
		item.views.setText(fav.getViews());
		item.replies.setText(fav.getReplies());
		item.subject.setText(fav.getSubject());
		String gotPic = fav.getAttachment();
		// The marker shows only when the attachment value equals the string "2"; null or any other
		// value hides it. Both branches set visibility because a recycled row may still show the
		// marker.
		if ("2".equals(gotPic)) {
			item.gotPic.setVisibility(View.VISIBLE);
		} else {
			item.gotPic.setVisibility(View.GONE);
		}
		return convertView;
	}

	final class FavsViewHolder {
		public TextView lastpost;
		public TextView lastposter;
		public TextView replies;
		public TextView subject;
		public TextView views;
		public TextView onlyLastpost ;
		public ImageView gotPic;

		private FavsViewHolder() {}
	}

}
