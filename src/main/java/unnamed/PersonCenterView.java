/*
 * Drives the personal-center panel. The constructor binds to the Activity, finds the panel's views
 * inside the given root view and sends their clicks to onClick. refreshUserInfo reads the stored
 * token and login info to fill in the name and avatar and to set loginState, which decides what
 * the login button opens: 0 with no token, 1 when logged in but not signed today, 2 when signed
 * today. updateNotice toggles the message badge and reports every change through
 * LoginStateListener. Clicks open login, signing, personal info, detail lists, settings or chat,
 * several of them for a result with request code 101 or 506.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity.IMInfoService;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.PersonalDetailActivity;
import com.torvivex.client.activity.PersonalInfoActivity;
import com.torvivex.client.activity.SetActivity;
import com.torvivex.client.activity.SignActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.NoticeNumBean;

import io.rong.app.RongBaseContext;
import io.rong.app.activity.MainActivity;

public class PersonCenterView extends BaseView {

	/**
	 * This field hides BaseView's rootView; every lookup here uses it, and BaseView's field stays
	 * null.
	 */
	View rootView = null;

	TextView settingView = null;
	TextView trackView = null;
	TextView sendedPostView = null;
	TextView saveView = null;
	TextView messageView = null;

	ImageView userIcon = null;
	TextView userName = null;
	TextView switchBgView = null;
	private ImageView myMessageRightView = null;
	Button loginButton = null;
	TextView mochatView;

	/**
	 * Written only by updateLoginButton and read by the login button click.
	 */
	int loginState = 0;

	private LoginStateListener listener;

	public PersonCenterView(Context context, View rootView,LoginStateListener loginListener) {
		// attach runs first so context and activity exist before the views are wired and clicks
		// arrive.
		super.attach(context);

		this.rootView = rootView;
		this.listener = loginListener;
		// listener must be non-null, since every call to setMyMessageVisible calls it.
		initViews();
	}

	/**
	 * 初始化控件
	 */

	public void initViews() {
		settingView = (TextView) rootView.findViewById(R.id.person_center_setting);
		settingView.setOnClickListener(this);

		myMessageRightView = (ImageView) rootView.findViewById(R.id.person_center_myMessage_right);

		userIcon = (ImageView) rootView.findViewById(R.id.person_center_user_icon);
		userIcon.setOnClickListener(this);
		userName = (TextView) rootView.findViewById(R.id.person_center_user_name);
		switchBgView = (TextView) rootView.findViewById(R.id.person_center_switch_bg);
			
			
			
		sendedPostView = (TextView) rootView.findViewById(R.id.person_center_mySendedPost);
		sendedPostView.setOnClickListener(this);
		saveView = (TextView) rootView.findViewById(R.id.person_center_mySave);
		saveView.setOnClickListener(this);
		messageView = (TextView) rootView.findViewById(R.id.person_center_myMessage);
		messageView.setOnClickListener(this);

		trackView = (TextView) rootView.findViewById(R.id.person_center_myTrack);
		trackView.setOnClickListener(this);
		loginButton = (Button) rootView.findViewById(R.id.person_center_login_btn);
		loginButton.setOnClickListener(this);
		mochatView = (TextView) rootView.findViewById(R.id.person_center_mochat);
		if (!AppConfig.imEnabled){
			// The entry is only hidden, and its click listener is still set; onClick checks the
			// flag again.
			mochatView.setVisibility(View.GONE);
		}
		mochatView.setOnClickListener(this);
		
		this.refreshIm();
		
	}

	/**
	 * 更新通知信息 设置通知信息（是否显示通知标志）
	 */
	public void updateNotice(NoticeNumBean noticeNumBean) {
		// A null bean leaves the badge as it is, but the user info is still refreshed.
		if (noticeNumBean != null) {
			int mypost = noticeNumBean.getMypost();
			int pm = noticeNumBean.getPm();
			// For example, mypost 0 and pm 3 show the badge; only both at 0 hide it.
			if (mypost > 0 || pm > 0) {
				setMyMessageVisible(true);
			} else {
				setMyMessageVisible(false);
			}
		}
		refreshUserInfo();
	}

	/** 打开我的信息信息。根据type的字段。打开不同的信息 */
	private void openPersonalDetail(int type) {
		// The type values come from onClick: 0 sent posts, 1 saved, 2 messages, 3 track.
		Intent intent = new Intent(context, PersonalDetailActivity.class);
		intent.putExtra("type", type);
		if (type == 2) {
			setMyMessageVisible(false);
		}// 当点击进留言详情的时候，默认已读
		context.startActivity(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,Handler dataHandler) {
		if (requestCode == Activity.RESULT_OK && resultCode == 101) {
			// 刷新用户图像和文件名信息
			refreshUserInfo();

		} else if (requestCode == Activity.RESULT_OK && resultCode == 506) {
			refreshUserInfo();
		}

	}
	
	public void refreshIm()
	{
		ImManager.refresh();
	}

	/**
	 * 设置当否可见性
	 */
	public void setMyMessageVisible(boolean isVisible) {
		if (isVisible) {
			// 设置当否可见性
			myMessageRightView.setVisibility(View.VISIBLE);
		} else {
			myMessageRightView.setVisibility(View.GONE);
		}
		// The listener is told on every call, even when the visibility did not actually change.
		listener.onMessageTipChanged(isVisible);
	}

	
	@Override
	public void onClick(View v) {
		// super handles the back arrow; the switch below covers the panel's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.person_center_user_icon:
			String token = AppPrefs.getToken(context);
			// The token is masked so it never reaches the log.
			UiUtils.logDebug("token=" + (TextUtils.isEmpty(token) ? "" : "***"));
			if (token == null || "".equals(token)) {
				showShortToast(R.string.login_tip);
			} else {
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				((Activity) context).startActivity(intent);
				slideInTransition();
			}
			break;
		case R.id.person_center_login_btn:
			// loginState comes from the last refreshUserInfo: 0 opens login, and 1 or 2 open the
			// signing screen.
			switch (loginState) {
			case 0:
				Intent intent = new Intent(context, LoginActivity.class);
				((Activity) context).startActivityForResult(intent, 101);
				slideInTransition();		
				break;

			case 1:
			case 2:
				// The token is read again because it may have been cleared since the button state
				// was last set.
				String tok = AppPrefs.getToken(context);
				
				if (tok == null || "".equals(tok)) {
					showShortToast(R.string.login_tip);
				}
				else {
					Intent intent1 = new Intent(context, SignActivity.class);
					((Activity) context).startActivityForResult(intent1, 506);
					slideInTransition();
				}
				break;
			}		
			break;
		case R.id.person_center_mySendedPost:			
			openPersonalDetail(0);			
			break;
		case R.id.person_center_mySave:		
			openPersonalDetail(1);			
			break;
		case R.id.person_center_myMessage:		
			openPersonalDetail(2);			
			break;
		case R.id.person_center_myTrack:	
			openPersonalDetail(3);			
			break;
		case R.id.person_center_mochat:
			if (!AppConfig.imEnabled){
				mochatView.setVisibility(View.GONE);
				break;
			}
			if(AppConfig.imEnabled){
				String token1=AppPrefs.getToken(context);
				// With no stored token, the IM state is cleared and login is opened with request
				// code 101.
				if("".equals(token1)){
					ImManager.getInstance().clear(context);
					Intent intent2 = new Intent(context, LoginActivity.class);
					((Activity) context).startActivityForResult(intent2, 101);
					slideInTransition();
				}else{
				String im_name=AppPrefs.getDefaultSetting(context, "im_name");
				String im_token=AppPrefs.getDefaultSetting(context, "im_token");
				String ry_token=AppPrefs.getDefaultSetting(context, "ry_token");
				// If any IM credential is empty, the stored token is cleared and login is
				// reopened. The break leaves the outer switch.
				if(TextUtils.isEmpty(im_name)||TextUtils.isEmpty(im_token)||TextUtils.isEmpty(ry_token) ) {
					AppPrefs.clearToken(context);
					Intent intent2 = new Intent(context, LoginActivity.class);
					((Activity) context).startActivityForResult(intent2, 101);
					slideInTransition();
					break;
				}
				// The connect call is made only when the IM manager reports no login, but the info
				// service and chat screen start in either case.
				if(!ImManager.getInstance().isLoggedIn()){
					super.showShortToast("连接服务器...");
					RongBaseContext.getInstance().connect(activity, ry_token);
				}
				activity.startService(new Intent(activity, IMInfoService.class));
				Intent intent1=new Intent(activity,MainActivity.class);
				activity.startActivity(intent1);
				}
			}
			break;
		case R.id.person_center_setting:
			openActivity(SetActivity.class);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The parameter named activity hides the inherited field; the launch goes through the context
	 * cast to an Activity.
	 */
	private void openActivity(Class activity) {
		Intent it = new Intent(context, activity);	
		((Activity) context).startActivityForResult(it, 101);
		slideInTransition();
	}

	/**
	 * 刷新用户信息
	 */
	public void refreshUserInfo() {
		String token = AppPrefs.getToken(context);
		// A null or empty token counts as logged out and sets state 0.
		if (token == null || "".equals(token)) {
			updateLoginButton(0);
		} else {			
			userName.setText(AppPrefs.getLoginInfo(context).getUsername());
			loadUserIcon();	
			
			// The sign record is stored under the username as its key and checked with
			// TimeUtil.isToday: a record from today gives state 2, and an older or empty one gives
			// state 1.
			String signName = AppPrefs.getSetting(context, AppPrefs.getLoginInfo(context).getUsername());
			if (!"".equals(signName)) {
				if (TimeUtil.isToday(signName)) {
					updateLoginButton(2);
				} else {
					updateLoginButton(1);
				}
			} else {
				updateLoginButton(1);
			}
		}
	}

	private void updateLoginButton(int loginState) {
		this.loginState = loginState;
		switch (loginState) {
		case 0:
			loginButton.setText(R.string.login);
			// In state 0, loadUserIcon finds no token and shows the default icon, and the name is
			// reset to the placeholder.
			loadUserIcon();
			userName.setText("昵称");
			break;
		case 1:
			loginButton.setText(R.string.use_sign);
			break;
		case 2:
			loginButton.setText(R.string.use_signed);
			break;
		}
	}

	public void loadUserIcon() {
		Bitmap defaultIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
		String token = AppPrefs.getToken(context);
		if (token == null || "".equals(token)) {
			setUserIcon(defaultIcon);
		} else {
			// The default icon is shown first so that a previous user's avatar does not stay on
			// screen while the remote image loads.
			setUserIcon(defaultIcon);

			String avtUrl = AppPrefs.getSetting(context, "userinfo_avtUrl");
			if (!"".equals(avtUrl)) {

				NetImageLoader imageLoader = NetImageLoader.getInstance();
				imageLoader.init(context);
				// If the loader returns a bitmap right away, it is applied below; otherwise the
				// callback sets the avatar once loading completes.
				Bitmap bitmap = imageLoader.loadBitmapWithQuality(avtUrl, avtUrl, ImageOptions.ImageType.TYPE_0, null, 0, 0, 0, false, new ImageLoadCallback() {
					@Override
					public void onLoadComplete(Object object, String imageUrl, Bitmap loadedImage) {
						setUserIcon(loadedImage);
					}
				});

				if (bitmap != null) {
					setUserIcon(bitmap);
				}

			}
		}
	}

	public void setUserIcon(Bitmap bitmap) {
		// Every avatar, default or loaded, is cropped to a circle, with 180 passed as the size.
		Bitmap circleBitmap = BitmapUtils.createCircleAvatar(context, bitmap, 180);
		userIcon.setImageBitmap(circleBitmap);
	}

	// 接口回调设置消息提示
	public interface LoginStateListener {
		/**
		 * Despite the parameter name, the value passed is the message badge's visibility.
		 */
		void onMessageTipChanged(boolean isLogined);
	}
}
