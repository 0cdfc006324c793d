/*
 * Lets the user type a name of at least two characters, runs a user search through the service API
 * and lists the matches; tapping a row opens the personal detail screen with that user's name.
 * onClick starts the request and keeps it in searchHttpRequest, so the success and failure
 * callbacks can ignore replies to other requests. On a 200 reply the list field is replaced by the
 * returned list and a new adapter is bound. onItemClick and the adapter both read that same field,
 * so the rows and the taps stay in step.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.app.R;
import io.rong.app.RongBaseContext;
import io.rong.app.model.Friends;
import io.rong.app.model.IMUserBean;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiError;
import unnamed.ApiRequest;

public class SearchFriendActivity extends BaseApiActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText mEtSearch;
	private Button mBtSearch;
	private ListView mListSearch;
	/**
	 * Replaced rather than refilled on each successful search; the adapter and onItemClick index
	 * into whichever list it holds, and it is never left null.
	 */
	private List<IMUserBean> mUserList;
	/**
	 * Callbacks compare against this by reference. A new search overwrites it, so a reply still
	 * pending from an earlier search is dropped.
	 */
	private ApiRequest<Friends> searchHttpRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.de_ac_search);
		initView();
		initData();
	}

	protected void initView() {
		getSupportActionBar().setTitle(R.string.public_account_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(
				R.drawable.de_actionbar_back);
		mEtSearch = (EditText) findViewById(R.id.de_ui_search);
		mBtSearch = (Button) findViewById(R.id.de_search);
		mListSearch = (ListView) findViewById(R.id.de_search_list);
		// Starts empty so the clear step in onCallApiSuccess has a list before any search has
		// succeeded.
		mUserList = new ArrayList<IMUserBean>();
	}

	protected void initData() {
		mBtSearch.setOnClickListener(this);
		mListSearch.setOnItemClickListener(this);
	}

	@Override
	public void onCallApiSuccess(ApiRequest request, Object result) {
		Log.e("", "------onCallApiSuccess-user.getCode() == 200)--=======---");
		if (searchHttpRequest == request) {
			// Old rows are cleared and an existing adapter is told first, so a non-200 reply
			// leaves the list empty instead of showing stale results.
			if (mUserList.size() > 0) {
				mUserList.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
			if (result instanceof Friends) {
				Friends user = (Friends) result;
				if ("200".equals(user.getCode())) {
					mUserList = user.getResult();
					// A 200 reply with no result becomes an empty list, so getCount works and the
					// "nothing found" toast shows.
					if (mUserList == null)
						mUserList = new ArrayList<IMUserBean>();
					if (mUserList.size() == 0) {
						WinToast.toast(SearchFriendActivity.this, "未查找到你需要的信息");
					}
					mAdapter = new MyAdapter();
					mListSearch.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					WinToast.toast(this, "查找失败：" + user.getMessage());
				}
			}
		}
	}

	@Override
	public void onCallApiFailure(ApiRequest request, ApiError error) {
		if (searchHttpRequest == request) {
			WinToast.toast(this, "查找联系人失败");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtSearch)) {
			String strSearch = mEtSearch.getText().toString().trim();
			// Input is trimmed first: "  a " becomes "a" with length 1, so the too-short toast
			// shows and nothing is sent, while "ab" is searched.
			if (strSearch.length() == 0) {
				WinToast.toast(this, "查询内容不能为空");
			} else if (strSearch.length() < 2) {
				WinToast.toast(this, "输入内容太少，请重新输入");
			} else if (RongBaseContext.getInstance() != null) {
				searchHttpRequest = RongBaseContext.getInstance()
						.getSvcInfoApi().searchUserByUserName(strSearch, this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PersonalDetailActivity.class);
		// The position matches the list index because the adapter serves rows from this same list.
		IMUserBean user = mUserList.get(position);
		intent.putExtra("PERSONAL", user.getImName());
		startActivity(intent);

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			// A new holder is made on every call and then replaced by the tag of a recycled view.
			// It is kept in the activity field, so all rows share that one field.
			mViewHolder = new MyHolder();
			if (convertView != null) {
				mViewHolder = (MyHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(SearchFriendActivity.this)
						.inflate(R.layout.de_item_nearby, parent, false);
				mViewHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				mViewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				mViewHolder.tv_fromName = (TextView) convertView
						.findViewById(R.id.tv_fromName);
				mViewHolder.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);

				convertView.setTag(mViewHolder);
			}
			final IMUserBean user = mUserList.get(position);

			if (mViewHolder != null) {
				mViewHolder.tv_title.setText(user.getTitleName());
				ImageUtils.setImageToView(mViewHolder.iv_icon, user.getIcon(),R.drawable.rc_default_portrait);
				// A null or empty source clears the text, so a recycled row does not keep the
				// previous user's source.
				if (TextUtils.isEmpty(user.getFromName()))
					mViewHolder.tv_fromName.setText("");
				else
					mViewHolder.tv_fromName.setText("来自：" + user.getFromName());

				mViewHolder.tv_distance.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Formats metres: 0 to 100 gives "0.1km", and up to 49999 it is divided by 1000 and shown
		 * to one decimal, so 2340 gives "2.3km". Negative values and 50000 or more give an empty
		 * string.
		 */
		private String getDistanceStr(int distance) {
			if (distance >= 0 && distance < 50000) {
				if (distance <= 100) {
					return "0.1km";
				} else {
					double dis = distance / 1000.0;
					return String.format("%.1fkm", dis);
				}
			}
			return "";
		}
	}

	private MyAdapter mAdapter;
	public MyHolder mViewHolder;

	/**
	 * Holds the four child views of one row and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class MyHolder {
		public ImageView iv_icon;
		public TextView tv_title;
		public TextView tv_fromName;
		public TextView tv_distance;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, home included, closes the screen before it is passed on.
		finish();
		return super.onOptionsItemSelected(item);
	}

}
