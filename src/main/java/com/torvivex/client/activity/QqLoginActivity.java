/*
 * Runs a QQ login inside a WebView. The qqLoginPath page from ApiPaths loads with cookies cleared.
 * When a page finishes whose URL equals that path or contains mod=login&op=callback, injected
 * JavaScript passes the page HTML to JsInterface.showSource. showSource extracts the JSON reply,
 * saves the session through LoginManager on success, and reports each outcome as a message code to
 * handler. The handler shows a toast on the main thread and finishes with RESULT_OK. A progress
 * overlay appears as each page starts or a link is followed, and hides when the page finishes.
 */
package com.torvivex.client.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;

import unnamed.ApiPaths;
import unnamed.AppPrefs;
import unnamed.LoginManager;
import unnamed.NetworkChecker;
import unnamed.NetworkUtil;

import org.json.JSONObject;

/**
 * QQ登陆页面
 */
public class QqLoginActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private LinearLayout loadLayout;
	private ProgressBar progressBar;
	private TextView loadText;

	private String loginUrl = null;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginUrl = ApiPaths.getUrl("qqLoginPath");
		this.setContentView(R.layout.qq_login_activity);
		loadLayout = (LinearLayout) this.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) this.findViewById(R.id.load_pb);
		loadText = (TextView) this.findViewById(R.id.load_tv);

		ImageView btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setVisibility(View.VISIBLE);

		ImageView btnRight = (ImageView) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setImageResource(R.drawable.bar_but_qq_login_selector);
		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_login);
		webView.getSettings().setUserAgentString(NetworkChecker.getUserAgent());
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(100);
		webView.setHorizontalScrollbarOverlay(true);
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// The name local_obj must match the window.local_obj call injected in onPageFinished.
		webView.addJavascriptInterface(new JsInterface(), "local_obj");
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				QqLoginActivity.this.showLoading();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				QqLoginActivity.this.showLoading();
				return super.shouldOverrideUrlLoading(view, url);

			}

			// 登陆回调页加载完后，把页面内容交给JS接口
			@SuppressLint("ShowToast")
			public void onPageFinished(WebView view, String url) {
				QqLoginActivity.this.hideLoading();
				if (url.equals(loginUrl) || url.contains("mod=login&op=callback")) {
					webView.loadUrl("javascript:window.local_obj.showSource('<head>'+"
							+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

					// Hiding the WebView keeps the raw callback reply off screen while showSource
					// handles it.
					webView.setVisibility(View.GONE);

				}

				super.onPageFinished(view, url);

			}
		});
		// Stored cookies are cleared before the first load, so the login page does not start from
		// a previous session.
		CookieManager.getInstance().removeAllCookie();
		// Nothing is loaded when the path is null or empty.
		if (!("".equals(loginUrl)) && loginUrl != null) {
			webView.loadUrl(loginUrl);
		}
	}

	public void showLoading() {
		loadLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadText.setVisibility(View.VISIBLE);
		loadText.setText(R.string.over_loading_wait);
	}

	public void hideLoading() {
		loadLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		loadText.setVisibility(View.GONE);
	}

	/**
	 * Back stops any page load and finishes without setting a result, then still passes the key to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.stopLoading();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 处理登陆返回结果
	@SuppressLint("ShowToast")
	private Handler handler = new Handler() {
		// Runs on the main thread, so showSource, called from the WebView's JavaScript bridge
		// thread, posts codes here instead of touching views. Every handled code shows a toast and
		// calls finishWithResult; only 2 also clears the stored token, and only 6 carries a String
		// in msg.obj.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 登陆成功，返回主界面
			case 4:
				Toast.makeText(QqLoginActivity.this, R.string.welcome_home, Toast.LENGTH_LONG).show();
				finishWithResult();
				break;
			// 登陆失败，提醒用户
			case 2:
				Toast.makeText(QqLoginActivity.this, R.string.login_fail, Toast.LENGTH_LONG).show();
				AppPrefs.clearToken(QqLoginActivity.this);
				finishWithResult();
				break;
			// 没有网络，不能登陆
			case 5:
				Toast.makeText(QqLoginActivity.this, R.string.no_net_and_check, Toast.LENGTH_SHORT).show();
				finishWithResult();
				break;
			// 接口错误
			case 6:
				String error = (String) msg.obj;
				Toast.makeText(QqLoginActivity.this, error, Toast.LENGTH_SHORT).show();
				finishWithResult();
				break;

			case 7:
				Toast.makeText(QqLoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				finishWithResult();
			default:
				break;
			}
		}
	};

	/**
	 * Hides the overlay and reports RESULT_OK whatever the login outcome was.
	 */
	private void finishWithResult() {
		hideLoading();
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * The left button closes with no result set; the right one closes with RESULT_OK.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	// 注册为 "local_obj" 的JS接口
	final class JsInterface {
		// 回调页带着与账号登录相同的回复 (erron, msg, token, data)
		@JavascriptInterface
		public void showSource(String html) {
			// Without a connection the reply is not parsed at all; code 5 is sent and the method
			// returns.
			if (!NetworkUtil.isNetworkConnected(QqLoginActivity.this)) {
				handler.sendEmptyMessage(5);
				return;
			}
			JSONObject obj;
			String errorCode;
			try {
				// Html.fromHtml strips the markup, then the JSON is cut from the first '{' to the
				// last '}' inclusive; for text ok {"erron":"0"} end that gives {"erron":"0"}. With
				// no braces the substring bounds are invalid, and the exception yields code 7, as
				// does a missing erron key.
				String text = Html.fromHtml(html).toString();
				obj = new JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1));
				errorCode = obj.getString("erron");
			} catch (Exception e) {
				handler.sendEmptyMessage(7);
				return;
			}
			// Any erron other than "0" is passed on as code 6 with the reply's msg text, which
			// optString turns into an empty string when absent.
			if (!"0".equals(errorCode)) {
				handler.obtainMessage(6, obj.optString("msg")).sendToTarget();
				return;
			}
			try {
				// The session is stored from the whole reply plus data.userName; a missing data
				// object or userName ends in code 2 instead of 4.
				String userName = obj.getJSONObject("data").getString("userName");
				new LoginManager(QqLoginActivity.this).keepSession(obj, userName, null);
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}
}
