/*
 * Shows one user's profile. setup inflates user_info, binds the views, shows a round default
 * avatar, wires the clicks and calls onReload. loadUserInfo hands messageHandler and targetUid to
 * a new UserInfoLoader2, and the handler turns the message codes it receives into loading and
 * error views, toasts, or a call to showUserInfo. showUserInfo fills the text fields, loads the
 * avatar through NetImageLoader and rebuilds the extcredits rows. Tapping the avatar opens
 * ImageBrowseActivity with the big-size URL. The login hint starts login with request 322, whose
 * OK result triggers a reload.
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
import android.widget.Button;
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

/**
 * 类说明：用户信息
 */
public class UserInfoPage extends BaseView {

	private String userName;
	
	private String userId;

	private TextView userNameView;

	private TextView friendsView;

	private TextView threadsView;

	private TextView groupView;

	private TextView regTimeView;

	private TextView onlineTimeView;

	private TextView lastVisitView;

	private TextView latelyIssueView;

	private LinearLayout extcreditsContainer;

	/**
	 * Rows that showUserInfo added to extcreditsContainer, kept so the next call can remove
	 * exactly those.
	 */
	private List<View> extcreditsViews = new ArrayList<View>();

	private TextView creditsView;

	private ImageView avatarView;
	
	private Button chatButton;

	private UserInfoLoader2 userInfoLoader;
	
	/**
	 * Set by showUserInfo; the avatar tap does nothing while it is empty or the loading layout is
	 * visible.
	 */
	private String avatarUrl;
	
	private String targetUid;

	/** 消息处理 */
	private Handler messageHandler = new Handler() {

		// 处理消息
		public void handleMessage(Message msg) {
			// Code 1 shows the loading view and 2 the load-error view. Code 4 carries a UserBean
			// in obj. Codes 5 and 6 end loading with fixed toasts, and 7 ends loading with the
			// String in obj.
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 2:
				showLoadError();
				break;
			case 6:
				hideLoading();
				showShortToast(R.string.get_user_info_error);
				break;
			case 4:
				UserBean userBean = (UserBean) msg.obj;
				showUserInfo(userBean);
				break;
			case 5:
				hideLoading();
				showShortToast(R.string.no_net_and_check);
				break;
			case 7:
				hideLoading();
				String hint = (String) msg.obj;
				showShortToast(hint);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 功能描述：初始化界面
	 * 
	 * @param context
	 */
	public void setup(Context context, final String targetUid) {
		super.attach(context);
		activity.setContentView(R.layout.user_info);
		this.targetUid = targetUid;
		titleView = (TextView) activity.findViewById(R.id.title_text);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);

		avatarView = (ImageView) activity.findViewById(R.id.user_pic);
		// This id comes from io.rong.app.R, not from this app's R.
		userNameView = (TextView) activity.findViewById(io.rong.app.R.id.user_name);
		friendsView = (TextView) activity.findViewById(R.id.gf);
		threadsView = (TextView) activity.findViewById(R.id.subject);
		groupView = (TextView) activity.findViewById(R.id.user_group);
		regTimeView = (TextView) activity.findViewById(R.id.register_time);
		onlineTimeView = (TextView) activity.findViewById(R.id.online_time);
		lastVisitView = (TextView) activity.findViewById(R.id.last_time);
		latelyIssueView = (TextView) activity.findViewById(R.id.lately_issue);
		extcreditsContainer = (LinearLayout) activity
				.findViewById(R.id.layout_4);
		creditsView = (TextView) activity.findViewById(R.id.credits);

		imageLeft.setOnClickListener(this);
		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		// Tapping the loading layout retries through loadUserInfo.
		loadingLayout.setOnClickListener(this);

		textRight = (TextView) activity.findViewById(R.id.login_hint);
		textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		textRight.setOnClickListener(this);
		// The login hint starts hidden; onActivityResult hides it again after a successful login.
		textRight.setVisibility(View.GONE);

		titleView.setText(R.string.user_info);
		contentView = activity.findViewById(R.id.title_bar);
		// 默认头像
		Bitmap defaultAvatar = ((BitmapDrawable) this.context.getResources()
				.getDrawable(R.drawable.default_user_icon)).getBitmap();
		// Every avatar on this page goes through createCircleAvatar with the same value 180.
		Bitmap circleAvatar = BitmapUtils.createCircleAvatar(this.context,
				defaultAvatar, 180);
		avatarView.setImageBitmap(circleAvatar);
		// 查看大图
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingLayout.getVisibility() == View.GONE
						&& !TextUtils.isEmpty(avatarUrl)) {
					Intent intent = new Intent(UserInfoPage.this.context,
							ImageBrowseActivity.class);
					// 头像的链接格式为：...=middle，大图的地址只需把middle替换成big就行
					avatarUrl = avatarUrl.replaceAll("=middle", "=big");
					// The field avatarUrl itself is rewritten, so later taps reuse the replaced
					// URL.
					intent.putExtra("imgUrl", avatarUrl);
					intent.putExtra("isPublic", true);
					intent.putExtra("isUser", true);
					Bundle bundle = new Bundle();
					// The avatar also goes out as a one-item image list, with imgType and msgType
					// both 1.
					ImgListBean imglist = new ImgListBean();
					List<PostDetailTypeBean> imgList = new ArrayList<PostDetailTypeBean>();
					PostDetailTypeBean imgBean = new PostDetailTypeBean();
					imgBean.setMsg(avatarUrl);
					imgBean.setImgType(1);
					imgBean.setMsgType(1);
					imgList.add(imgBean);
					imglist.setImgList(imgList);
					bundle.putSerializable("imgList", imglist);
					intent.putExtras(bundle);
					UserInfoPage.this.context.startActivity(intent);
				}
			}
		});

		// onReload runs before chatButton is looked up, so nothing it triggers can rely on
		// chatButton.
		onReload();

		chatButton = (Button) activity.findViewById(R.id.user_chat);
		chatButton.setOnClickListener(this);
		// The chat button stays hidden; its click only shows a toast.
		chatButton.setVisibility(View.GONE);
	}

	/**
	 * 功能描述：加载用户信息
	 */
	public void loadUserInfo() {
		// A new loader is created on every call, including retries and the reload after login.
		userInfoLoader = new UserInfoLoader2();
		userInfoLoader.loadUserInfo(messageHandler, context, targetUid);
	}

	/**
	 * 功能描述：显示用户信息
	 */
	public void showUserInfo(final UserBean userBean) {
		// getAvtUrl must not return null, since hashCode is called on it next.
		avatarUrl = userBean.getAvtUrl();
		String avatarUrl2StringHashcode = String.valueOf(avatarUrl.hashCode());
		String imageUrl2StringHashcode = String.valueOf(avatarUrl.hashCode());
		// 清除本地头像缓存
		FileUtil2.deleteRecursively(PathUtil.buildPath("/pic/headicon",
				avatarUrl2StringHashcode));
		final BitmapCache cache = new LruBitmapCache(500);
		
		NetImageLoader imageLoader = NetImageLoader.getInstance();
		imageLoader.init(context);
		// A non-null return means the bitmap was ready at once; otherwise it arrives in
		// onLoadComplete, which hides loading and shows the round version.
		Bitmap iconBitmap = imageLoader.loadBitmapWithQuality(userBean, userBean.getAvtUrl(),
				ImageOptions.ImageType.TYPE_0, null, 0, 0, 0, false,
				new ImageLoadCallback() {
			@Override
			public void onLoadComplete(Object object,
					String imageUrl, Bitmap bitmap) {
				//去除等待进度条，显示头像信息
				hideLoading();
				Bitmap circleAvatar = BitmapUtils.createCircleAvatar(context,
						bitmap, 180);
				cache.display(circleAvatar, avatarView);
			
			}
		});
		
		Bitmap iconBitmapAfterOvalIfNecessary = null;
		if (iconBitmap != null) {
			// a cached avatar gets no callback, so loading ends here
			hideLoading();
			iconBitmapAfterOvalIfNecessary = BitmapUtils
					.createCircleAvatar(context, iconBitmap, 180);
		} else {
			// Until the callback fires, the default avatar is shown in round form.
			Bitmap defaultAvatar = ((BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.default_user_icon)).getBitmap();
			iconBitmapAfterOvalIfNecessary = BitmapUtils
					.createCircleAvatar(context, defaultAvatar, 180);
		}
		cache.display(iconBitmapAfterOvalIfNecessary, avatarView);
		userName = userBean.getUserName();
		userId = userBean.getuId();
		userNameView.setText(userBean.getUserName());
		friendsView.setText(userBean.getFriends());
		threadsView.setText(userBean.getThreads());
		groupView.setText(userBean.getGrouptitle());
		regTimeView.setText(userBean.getRegDate());
		onlineTimeView.setText(userBean.getOlTime());
		lastVisitView.setText(userBean.getLastVisit());
		latelyIssueView.setText(userBean.getLastPost());
		creditsView.setText(userBean.getCredits());
		LayoutInflater inflater = LayoutInflater.from(context);
		List<ExtcreditsBean> extcreditsBeans = userBean.getExtcreditsBeans();
		// Rows added by an earlier call are removed before the new set is appended. The list must
		// not be null.
		for (View oldView : extcreditsViews) {
			extcreditsContainer.removeView(oldView);
		}
		extcreditsViews.clear();
		// One extcredits_item_layout row is added per bean, with the title in the key view and the
		// value in the value view.
		for (int m = 0; m < extcreditsBeans.size(); m++) {
			ExtcreditsBean extcreditsBean = extcreditsBeans.get(m);
			View view = inflater.inflate(R.layout.extcredits_item_layout, null);
			TextView key = (TextView) view.findViewById(R.id.extcredits_item_key);
			TextView value = (TextView) view.findViewById(R.id.extcredits_item_value);
			key.setText(extcreditsBean.getTitle());
			value.setText(extcreditsBean.getValue());
			extcreditsContainer.addView(view);
			extcreditsViews.add(view);
		}
	}

	/**
	 * 功能描述：登录返回后重新加载用户信息
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 322 with RESULT_OK hides the hint and reloads; any other result is ignored.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 322) {
			textRight.setVisibility(View.GONE);
			loadUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler sees every click before the page-specific ids below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			loadUserInfo();
			break;
		case R.id.login_hint:
			startLoginForResult(322);
			break;
		case R.id.user_chat:
			showShortToast("暂未实现");
			break;
		default:
			break;
		}
	}
}
