/*
 * Builds a login screen that fills in saved credentials, checks them and hands them to
 * LoginManager, whose progress and outcome come back as numbered messages on messageHandler and
 * update a hint text, a progress dialog and toasts. Every success message closes the screen with
 * RESULT_OK so the caller can tell that a login happened. The QQ path reaches the same result
 * through onActivityResult with request code 101. A circular avatar is shown at startup: first the
 * bundled default, then a network image if a stored avatar URL exists. The activity adds itself as
 * a theme listener in onCreate and removes itself in onDestroy.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.LoginData;

import unnamed.ApiPaths;
import unnamed.AppPrefs;
import unnamed.BitmapUtils;
import unnamed.ImageLoadCallback;
import unnamed.ImageOptions;
import unnamed.KeyboardUtils;
import unnamed.LoginManager;
import unnamed.NetImageLoader;
import unnamed.ThemeListener;
import unnamed.ThemeResources2;

public class LoginActivity extends BaseActivity implements ThemeListener{
	private EditText usernameEdit, passwordEdit;
	private Button loginButton, registerButton;
	private TextView hintText;
	private RelativeLayout qqLoginLayout, weixinLoginLayout, weiboLoginLayout;
	
	private ThemeResources2 skinManager = null;
	TextView statusText = null;
    View contentView = null;
    ImageView userIconView = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Stores the API base URL as the request referer in app preferences; it is done at the
		// start of onCreate, so it is set before the login button can be pressed.
		AppPrefs.setRequestReferer(getApplicationContext(), ApiPaths.getBaseUrl());

		// 布局控件findViewById
		leftButton = (ImageView) findViewById(R.id.login_back);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		qqLoginLayout = (RelativeLayout) findViewById(R.id.qq_login);
		qqLoginLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		userIconView = (ImageView) findViewById(R.id.user_icon);
		usernameEdit = (EditText) findViewById(R.id.edit_username);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		weixinLoginLayout = (RelativeLayout) findViewById(R.id.weixin_login);
		weixinLoginLayout.setOnClickListener(this);
		weiboLoginLayout = (RelativeLayout) findViewById(R.id.weibo_login);
		weiboLoginLayout.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.to_register);
		registerButton.setOnClickListener(this);
		hintText = (TextView) findViewById(R.id.login_hint);
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		// 填入保存的用户名与密码
		LoginData mLoginData = AppPrefs.getLoginInfo(this);
		// Prefills both fields from the saved login data; attemptLogin later reads these fields,
		// not the stored values.
		usernameEdit.setText(mLoginData.getUsername());
		passwordEdit.setText(mLoginData.getPassword());

		//主题设置
		skinManager = ThemeResources2.getInstance(getApplicationContext());
		// The listener added here is removed in onDestroy, so the two calls must stay paired.
		skinManager.getSettings().addListener(this);
		onThemeChanged();
		loadUserIcon();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 is the one used to start QqLoginActivity in onClick. A successful QQ
		// login is passed on to this activity's caller as RESULT_OK and this screen closes; any
		// other result goes to the base class.
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}	
	}
	
	/**
	 * 加载用户头像
	 */
	public void loadUserIcon(){
		// The bundled default avatar is shown first on both paths below, so the view has an image
		// while any network load is pending.
		Bitmap iconBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
		String token = AppPrefs.getToken(this);
		// Without a stored token (null or empty), only the default avatar is shown and no network
		// load is tried.
		if (token == null || "".equals(token)) {
			showUserIcon(iconBitmap);
			return;
		}
		showUserIcon(iconBitmap);
		// An empty avatar URL setting skips the network load and keeps the default image.
		String imageUrl = AppPrefs.getSetting(this, "userinfo_avtUrl");
		if (!"".equals(imageUrl)) {
			NetImageLoader mNetImageLoader = NetImageLoader.getInstance();
			mNetImageLoader.init(this);
			// The loader may return a bitmap at once, which is shown straight away; otherwise the
			// callback shows the image when loading completes, so the avatar may be set more than
			// once.
			Bitmap mBitmap = mNetImageLoader.loadBitmapWithQuality(imageUrl, imageUrl, ImageOptions.ImageType.TYPE_0, null, 0, 0, 0, false,
					new ImageLoadCallback() {
						@Override
						public void onLoadComplete(Object callBackData, String imageUrl, Bitmap imgeBitmap) {
							showUserIcon(imgeBitmap);
						}
					});
			if (mBitmap != null)
				showUserIcon(mBitmap);
		}
	}

	/**
	 * 设置用户头像
	 */
	public void showUserIcon(Bitmap bitmap) {
		// Every avatar, default or downloaded, is cropped into a circle by BitmapUtils, with 180
		// passed as given, before it is displayed.
		bitmap = BitmapUtils.createCircleAvatar(this, bitmap, 180);
		userIconView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// The base activity's click handling runs first for every click; the view id then picks
		// the action here.
		super.onClick(v);
		switch(v.getId()){
		case R.id.login_back:
			finish();
			break;
		case R.id.to_register:// 注册
			startActivity(new Intent(this, RegisterActivity.class));
			animateForward();
			break;
		case R.id.login:// 登录
			// Hides the soft keyboard for the tapped view before the fields are checked and the
			// login starts.
			KeyboardUtils.hideKeyboard(this, v);
			attemptLogin();
			break;
		case R.id.qq_login:// QQ登录
			// QQ login runs in its own activity, and its result is matched by request code 101 in
			// onActivityResult.
			startActivityForResult(new Intent(this, QqLoginActivity.class), 101);
			animateForward();
			break;
		case R.id.weixin_login:// 微信登录
			// WeChat and Weibo only show a toast saying that this login option is not open.
			Toast.makeText(this, "微信登陆未开放！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.weibo_login:// 微博登录
			Toast.makeText(this, "微博登陆未开放！", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Receives the progress and outcome messages that attemptLogin hands to LoginManager. Because
	 * the Handler is created as a field while the activity is built, it runs on the main thread
	 * and can touch views directly.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 3 only show or hide the progress dialog. Code 4 and the three 819x codes
			// all end in onLoginSuccess, the latter after a toast, so the screen closes even when
			// the chat part reports a network or data problem. Codes 5 to 7 write into the hint
			// text without closing, and 4101 and 4102 only close the dialog, 4102 with an error
			// toast.
			switch (msg.what) {
			case 1:// 登录前
				showProgressDialog();
				break;
			case 2:// 登录完成
				dismissProgressDialog();
				break;
			case 3:// 登录被取消
				dismissProgressDialog();
				break;
			case 4:// 登录成功
				onLoginSuccess();
				break;
			case 5:// 登陆失败
				// For code 5, msg.obj must be a String holding the failure text; any other object
				// type makes the cast throw.
				String hint = (String) msg.obj;
				hintText.setText(hint);
				break;
			case 6:// 无网络
				hintText.setText(R.string.no_net_and_check);
				break;
			case 7:// 登录出错
				hintText.setText(R.string.login_fail);
				break;
			case 8197:// 登录即时聊天成功
				dismissProgressDialog();
				showToast((String) msg.obj);
				onLoginSuccess();
				break;
			case 8198:// 登录即时，网络异常
				dismissProgressDialog();
				showToast("登录即时聊天，网络异常");
				onLoginSuccess();
				break;
			case 8199:// 登录即时，数据异常
				dismissProgressDialog();
				showToast("登录即时聊天，数据异常");
				onLoginSuccess();
				break;
			case 4101:// qq登录完成
				dismissProgressDialog();
				break;
			case 4102:// qq登录失败
				dismissProgressDialog();
				showLongToast(R.string.qq_login_error);
				break;
			}
		};
	};
	
	/**
	 * 用户名、密码 判断后登陆
	 */
	private void attemptLogin() {
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// An empty username is reported before the password is checked, so only one hint shows at
		// a time. Only exactly empty strings are rejected, so whitespace-only input still reaches
		// LoginManager.
		if ("".equals(username))
			hintText.setText(R.string.no_username);
		else if ("".equals(password))
			hintText.setText(R.string.no_password);
		else
			new LoginManager(this).login(messageHandler, username, password);
	}
	
	/**
	 * 登陆成功
	 */
	private void onLoginSuccess() {
		showLongToast(R.string.welcome_home);
		// setResult must come before finish for the caller to receive RESULT_OK; the backward
		// transition is played after finishing.
		setResult(Activity.RESULT_OK);
		finish();
		animateBack();
	}

	@Override
	public void onThemeChanged() {
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so the shared theme settings stop notifying this
        // destroyed activity.
        skinManager.getSettings().removeListener(this);
    } 
}
