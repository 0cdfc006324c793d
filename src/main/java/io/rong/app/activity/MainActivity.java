/*
 * The IM home screen lists the friend rows read from RongBaseContext. A row click opens that
 * friend's profile, the search button opens user search, and the nearby fragment is added once. A
 * user-info broadcast re-reads the friend list and refreshes the adapter, so friends is replaced
 * rather than edited in place.
 */
package io.rong.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.app.R;
import io.rong.app.RongBaseContext;
import io.rong.app.fragment.NearbyListFragment;
import io.rong.app.model.IMUserBean;
import io.rong.app.utils.ImageUtils;

import java.util.List;

/**
 * The IM home: the friends in the friend table, the nearby users from the server, and the user search.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Null until onCreate fills it. The adapter reads this field on every call, so a new list
	 * shows after the next notifyDataSetChanged.
	 */
	private List<IMUserBean> friends;
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.de_item_nearby, parent, false);
				// Hidden only when the row is first inflated; recycled rows stay hidden because
				// this adapter never shows the distance.
				convertView.findViewById(R.id.tv_distance).setVisibility(View.GONE);
			}
			IMUserBean user = friends.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(user.getTitleName());
			((TextView) convertView.findViewById(R.id.tv_fromName)).setText(user.getFromName());
			// The default portrait shows at once, and the icon replaces it if it loads for this
			// row.
			ImageUtils.setImageToView((ImageView) convertView.findViewById(R.id.iv_icon), user.getIcon(), R.drawable.rc_default_portrait);
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_main);
		friends = RongBaseContext.getInstance().getFriendList();
		ListView list = (ListView) findViewById(R.id.im_friend_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.im_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SearchFriendActivity.class));
			}
		});
		// On recreation the fragment manager restores the nearby fragment itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.im_nearby, new NearbyListFragment()).commit();
		}
		// a changed remark or newly saved users reload the friends
		registerUpdateUserInfoReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				friends = RongBaseContext.getInstance().getFriendList();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the row's IM name as the PERSONAL extra that PersonalDetailActivity reads.
		startActivity(new Intent(this, PersonalDetailActivity.class).putExtra("PERSONAL", friends.get(position).getImName()));
	}
}
