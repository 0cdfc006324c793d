/*
 * Loads one notice by id through MsgDetailLoader and renders it. Result codes arrive on handler,
 * and code 4 hands the SystemMsgBean to showNotice. showNotice fills the title, author and time,
 * shows the message both as plain text and in a freshly built WebView, and loads the author's
 * avatar. requestParam remembers the last id, so a tap on the loading layout or a successful login
 * (request 505) reloads the same notice. attach must run before loadNotice, because the handler
 * touches the views it looks up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.SystemMsgBean;

public class NoticeDetailActivity extends BaseView {
	private TextView noticeTitleView, authorView, timeView, noticeContentView;
	private ImageView avatarView;
	private ProgressBar titleBarProgressBar;
	private FrameLayout webContainer;
	private WebView webView;
	/**
	 * Holds the id last passed to loadNotice. It is null until the first call, so a retry before
	 * then passes null.
	 */
	private String requestParam;

	@Override
	public void attach(Context context) {
		super.attach(context);
		activity.setContentView(R.layout.notice_detail);
		imageLeft = ((ImageView) activity.findViewById(R.id.btn_left));
		webContainer=(FrameLayout) activity.findViewById(R.id.fl_web);
		imageLeft.setVisibility(View.VISIBLE);
		titleBarProgressBar=(ProgressBar) activity.findViewById(R.id.title_bar_progressBar);
		TextView title_text=(TextView) activity.findViewById(R.id.title_text);
		title_text.setText(R.string.use_notice);
		imageLeft.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		imageLeft.setOnClickListener(this);
		noticeTitleView = (TextView) activity.findViewById(R.id.notice_title);
		avatarView = (ImageView) activity.findViewById(R.id.notice_person_img);
		authorView = (TextView) activity.findViewById(R.id.notice_author);
		timeView = (TextView) activity.findViewById(R.id.notice_time);
		noticeContentView = (TextView) activity.findViewById(R.id.notice_content);
		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);

		textRight = (TextView) activity.findViewById(R.id.login_hint);
		textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线
		textRight.setOnClickListener(this);
		textRight.setVisibility(View.GONE);

		contentView = (activity.findViewById(R.id.title_bar));
		ThemeResources2.getInstance(this.context).getSettings().addListener(this);
		onReload();
	}

	/**
	 * Code 1 shows the title-bar spinner; every other code hides it. 4 carries a SystemMsgBean, 5
	 * means no network, 6 is a load error, 7 carries error text in obj. 2 and 3 only hide the
	 * spinner.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				titleBarProgressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				titleBarProgressBar.setVisibility(View.GONE);
				break;
			case 3:
				titleBarProgressBar.setVisibility(View.GONE);
				break;
			case 4:
				titleBarProgressBar.setVisibility(View.GONE);
				// obj must be a SystemMsgBean, since showNotice reads its author, date, message
				// and avatar directly.
				SystemMsgBean noticeBean=(SystemMsgBean) msg.obj;
				showNotice(noticeBean);
				break;
			case 5:
				titleBarProgressBar.setVisibility(View.GONE);
				showShortToast(R.string.no_net_and_check);
				break;
			case 6:
				titleBarProgressBar.setVisibility(View.GONE);
				showShortToast(R.string.load_data_error);
				break;
			case 7:
				titleBarProgressBar.setVisibility(View.GONE);
				// obj must be a String here, or the cast fails.
				String error=(String) msg.obj;
				showShortToast(error);
				break;
			}

		}
	};

	/**
	 * Only RESULT_OK with request code 505, the code used by the login hint, hides the hint and
	 * reloads the stored id. Any other result is ignored.
	 */
	public void onLoginResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (505 == requestCode) {
				textRight.setVisibility(View.GONE);
				loadNotice(requestParam);
			}
		}
	}

	public void loadNotice(String id) {
		this.requestParam = id;
		MsgDetailLoader loader = new MsgDetailLoader(context);
		// The result comes back asynchronously through handler, not as a return value.
		loader.loadMessageDetail(handler, id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_hint:
			// 505 must match the check in onLoginResult for the reload to happen.
			startLoginForResult(505);
			break;
		case R.id.load_layout:
			loadNotice(requestParam);
			break;
		default:
			break;
		}
	}

	/**
	 * The message is shown twice. The TextView gets Html.fromHtml(...).toString(), which is plain
	 * text with markup and styling dropped, and the WebView renders the raw HTML.
	 */
	public void showNotice(SystemMsgBean bean) {
		noticeTitleView.setText(R.string.system_announcement);
		authorView.setText(bean.getAuthor());
		timeView.setText(bean.getDateline());
		Spanned span=Html.fromHtml(bean.getMessage());
		// Removing and destroying the previous WebView before creating a new one keeps a single
		// WebView in the container across repeated loads.
		if (webView != null) {
			webContainer.removeView(webView);
			webView.destroy();
		}
		webView = new WebView(activity);
		setupWebView(webView);
		// The HTML string is loaded directly as UTF-8 text/html, with no base URL or history URL.
		webView.loadDataWithBaseURL(null, bean.getMessage(), "text/html", "utf-8", null);
		FrameLayout.LayoutParams webLP=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		webContainer.addView(webView, webLP);
		noticeContentView.setText(span.toString());
		// A new cache is made on every showNotice call, with 500 passed to LruBitmapCache.
		final BitmapCache bitmapCache = new LruBitmapCache(500);
		final NetImageLoader imageLoader = NetImageLoader.getInstance();
		imageLoader.init(context);
		// A non-null return is displayed immediately; a bitmap delivered later arrives through the
		// callback. Both paths go through bitmapCache.display.
		Bitmap bitmapAvatar = imageLoader.loadBitmapWithQuality(bean,
				bean.getAuthoravatar(),ImageOptions.ImageType.TYPE_0 ,null, 0, 0, 0, false,
				new ImageLoadCallback() {

					@Override
					public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
						bitmapCache.display(bitmap, avatarView);
					}
				});
		if (bitmapAvatar != null) {
			bitmapCache.display(bitmapAvatar, avatarView);
		}
	}
	/**
	 * 装载webview
	 */
	private void setupWebView(WebView webView2) {
		webView2.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false; // 返回false
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Both callbacks are empty, so page titles and load progress are ignored.
		webView2.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}
		});
		WebSettings settings = webView2.getSettings();// 设置WebView属性
		settings.setAllowFileAccess(true); // 设置可以访问文件
		settings.setSupportZoom(true); // 可以缩放
		settings.setBuiltInZoomControls(true); // 可缩放使用手势控制
		settings.setUseWideViewPort(true); // 缩放至屏幕的大小
		settings.setSupportMultipleWindows(false); // 不支持多窗口
		// Together with setUseWideViewPort, this zooms the page out so its full width fits the
		// view.
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(true);// 设置缓存
		settings.setDatabaseEnabled(true); // 设置可以使用数据库
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true); // 设置支持JavaScript
		settings.setGeolocationEnabled(true); // 设置可进行定位
		settings.setAppCacheMaxSize(Long.MAX_VALUE); // 设置支持缓存容量
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		System.currentTimeMillis();
	}
}
