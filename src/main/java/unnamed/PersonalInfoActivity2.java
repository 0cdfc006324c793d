/*
 * Shows the current user's profile. loadUserInfo asks UserInfoLoader for the cached user. When
 * code 4100 delivers it, the handler shows it and then requests fresh data by that user's id,
 * which returns as code 4. Code 4099 hides the content and shows the login hint; a successful
 * login with request 321 restores the content and reloads. dataLoaded suppresses error toasts once
 * cached data is on screen. Tapping the avatar opens ImageBrowseActivity with a large-size URL.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.ImageBrowseActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ExtcreditsBean;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity2 extends BaseView {
	/**
	 * Set true by code 4100 and false by 4099; code 4 leaves it unchanged. Codes 5, 6 and 7 toast
	 * only while it is false.
	 */
	private boolean dataLoaded = false;
	private LinearLayout creditsLayout,contentLayout;

	private TextView userNameView, friendsView, threadsView,
			groupView, registerTimeView, onlineTimeView, lastVisitView,
			lastPostView;
	private ImageView avatarView;
	/**
	 * Set from the last bean shown; the avatar tap handler reads it and rewrites it.
	 */
	private String avatarUrl;
	private UserInfoLoader userInfoRequest;

	@Override
	public void attach(Context context) {
		super.attach(context);
		activity.setContentView(R.layout.personal_info);
		contentLayout=(LinearLayout) activity.findViewById(R.id.personal_info);
		titleView = ((TextView) activity.findViewById(R.id.title_text));
		contentView = (activity.findViewById(R.id.title_bar));
		imageLeft = ((ImageView) activity.findViewById(R.id.btn_left));
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		avatarView = ((ImageView) activity.findViewById(R.id.user_pic));
		userNameView = ((TextView) activity.findViewById(io.rong.app.R.id.user_name));
		friendsView = ((TextView) activity.findViewById(R.id.gf));
		threadsView = ((TextView) activity.findViewById(R.id.subject));
		groupView = ((TextView) activity.findViewById(R.id.user_group));
		registerTimeView = ((TextView) activity.findViewById(R.id.register_time));
		onlineTimeView = ((TextView) activity.findViewById(R.id.online_time));
		lastVisitView = ((TextView) activity.findViewById(R.id.last_time));
		lastPostView = ((TextView) activity.findViewById(R.id.lately_issue));
		creditsLayout = (LinearLayout) activity.findViewById(R.id.layout_4);
		imageLeft.setOnClickListener(this);

		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);

		textRight = (TextView) activity.findViewById(R.id.login_hint);
		textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线
		textRight.setOnClickListener(this);
		textRight.setVisibility(View.GONE);

		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the browser only after loading has finished and an avatar URL exists.
				if (loadingLayout.getVisibility() == View.GONE
						&& !TextUtils.isEmpty(avatarUrl)) {
					Intent intent = new Intent(PersonalInfoActivity2.this.context,
							ImageBrowseActivity.class);
					// Rewrites every "=middle" to "=big", for example "…size=middle" becomes
					// "…size=big". The result is stored back into the field, so later taps reuse
					// it.
					avatarUrl = avatarUrl.replaceAll("=middle", "=big");
					intent.putExtra("imgUrl", avatarUrl);
					intent.putExtra("isUser", true);
					Bundle bundle = new Bundle();
					// ImageBrowseActivity receives the avatar twice: as the imgUrl extra and as a
					// one-item imgList whose image and message types are both 1.
					ImgListBean bean = new ImgListBean();
					List<PostDetailTypeBean> ptbl = new ArrayList<PostDetailTypeBean>();
					PostDetailTypeBean avatarPic = new PostDetailTypeBean();
					avatarPic.setMsg(avatarUrl);
					avatarPic.setImgType(1);
					avatarPic.setMsgType(1);
					ptbl.add(avatarPic);
					bean.setImgList(ptbl);
					bundle.putSerializable("imgList", bean);
					intent.putExtras(bundle);
					PersonalInfoActivity2.this.context.startActivity(intent);
				}

			}
		});
		titleView.setText(R.string.personal_info);
		onReload();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				showLoading();
				break;
			case 4099:
				dataLoaded = false;
				hideLoading();
				contentLayout.setVisibility(View.GONE);
				textRight.setVisibility(View.VISIBLE);
				break;
			// Cached data is shown first, then a network request for the same uid follows; its
			// result comes back as code 4.
			case 4100:
				dataLoaded = true;
				UserBean bean = (UserBean) msg.obj;
				showUserInfo(bean);
				loadUserInfoById(bean.getuId());

				break;
			case 4:
				UserBean userBean = (UserBean) msg.obj;
				showUserInfo(userBean);
				break;
			case 6:
				hideLoading();
				if (!dataLoaded) {
					showShortToast(R.string.get_personal_info_error);
				}
				break;
			// Unlike 5, 6 and 7, code 2 shows the load error even after data is on screen.
			case 2:
				showLoadError();
				break;
			case 5:
				hideLoading();
				if (!dataLoaded) {
					showShortToast(R.string.no_net_and_check);
				
				}
				break;
			case 7:
				hideLoading();
				if (!dataLoaded) {
					String error = (String) msg.obj;
					showShortToast(error);
				}
				
				break;
			}
		}
	};

	/**
	 * Creates a new loader on each call, while loadUserInfoById reuses an existing one.
	 */
	public void loadUserInfo() {
		userInfoRequest = new UserInfoLoader();
		userInfoRequest.loadCachedUser(handler, context);
	}

	public void loadUserInfoById(String uid) {
		if (userInfoRequest == null) {
			userInfoRequest = new UserInfoLoader();
		}
		userInfoRequest.loadUserInfo(handler, context, uid);
	}

	/**
	 * bean.getAvtUrl() must not be null, since its hashCode is taken. The cache file name is that
	 * hash as a decimal string; for example, a hash of -123 gives "-123". The file under
	 * /pic/headicon with that name is deleted and the URL is dropped from the loader's cache
	 * before the avatar is loaded again.
	 */
	public void showUserInfo(UserBean bean) {
		String avatarCacheUrl = bean.getAvtUrl();
		this.avatarUrl = bean.getAvtUrl();
		NetImageLoader imageLoader = NetImageLoader.getInstance();
		imageLoader.init(context);
		String avatarCacheName = String.valueOf(avatarCacheUrl.hashCode());
		String.valueOf(avatarCacheUrl.hashCode());
		// 删除旧的头像缓存文件
		FileUtil2.deleteRecursively(PathUtil.buildPath("/pic/headicon", avatarCacheName));
		imageLoader.removeFromCache(avatarCacheUrl);
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.default_user_icon)).getBitmap();
		// Shows the default icon, cropped to a circle with 180, until a real avatar arrives.
		avatarView.setImageBitmap(BitmapUtils.createCircleAvatar(context,
				bitmap, 180));
		// The avatar loaded comes from the saved setting "userinfo_avtUrl", not from the bean's
		// URL whose cache entries were just cleared.
		String oldAvatarUrl = AppPrefs.getSetting(context,
				"userinfo_avtUrl");
		// An empty saved URL keeps the default icon and hides loading.
		if (!"".equals(oldAvatarUrl)) {
			Bitmap bitmapAvatar = imageLoader.loadBitmapWithQuality(oldAvatarUrl, oldAvatarUrl,
					ImageOptions.ImageType.TYPE_0, null, 0, 0, 0, false, new ImageLoadCallback() {

						@Override
						public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
							// On this path, loading is hidden only once an avatar is available,
							// either immediately from the return value or later from this
							// callback.
							hideLoading();
							avatarView.setImageBitmap(BitmapUtils
									.createCircleAvatar(context, bitmap, 180));
						}
					});
			if (bitmapAvatar != null) {
				hideLoading();
				avatarView.setImageBitmap(BitmapUtils.createCircleAvatar(
						context, bitmapAvatar, 180));
			}
		} else {
			hideLoading();
		}
		userNameView.setText(bean.getUserName());
		friendsView.setText(bean.getFriends());
		threadsView.setText(bean.getThreads());
		groupView.setText(bean.getGrouptitle());
		registerTimeView.setText(bean.getRegDate());
		onlineTimeView.setText(bean.getOlTime());
		lastVisitView.setText(bean.getLastVisit());
		lastPostView.setText(bean.getLastPost());
		// Clearing first keeps repeated calls from stacking rows. The total credits row always
		// comes first, then one row per ExtcreditsBean. getExtcreditsBeans() must not return null.
		creditsLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater
				.inflate(R.layout.extcredits_item_layout, null);
		TextView key = (TextView) itemView
				.findViewById(R.id.extcredits_item_key);
		TextView value = (TextView) itemView
				.findViewById(R.id.extcredits_item_value);
		key.setText(R.string.integral);
		value.setText(bean.getCredits());
		creditsLayout.addView(itemView);
		List<ExtcreditsBean> extcreditsBeans = bean.getExtcreditsBeans();
		for (int i = 0; i < extcreditsBeans.size(); i++) {
			ExtcreditsBean extBean = extcreditsBeans.get(i);
			View view = inflater
					.inflate(R.layout.extcredits_item_layout, null);
			TextView extKey = (TextView) view
					.findViewById(R.id.extcredits_item_key);
			TextView extValue = (TextView) view
					.findViewById(R.id.extcredits_item_value);
			extKey.setText(extBean.getTitle());
			extValue.setText(extBean.getValue());
			creditsLayout.addView(view);
		}
	}

	/**
	 * 321 must match the request code used for the login hint in onClick.
	 */
	public void onLoginResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (321 == requestCode) {
				textRight.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				loadUserInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_hint:
			startLoginForResult(321);
			break;
		case R.id.load_layout:
			// A tap on the loading layout restarts from the cached user, not from a by-id request.
			loadUserInfo();
		default:
			break;
		}
	}
}
