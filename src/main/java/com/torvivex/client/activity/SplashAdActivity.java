/*
 * Shows a web page in a WebView, usually an ad, using the URL, title, "isAd" flag and id taken
 * from the launching intent's extras. onCreate sets the layout, binds the views in initViews, then
 * loadAdContent fills the title, starts the load, reports the click in ad mode and installs the
 * progress and download handlers. The close and menu buttons and the three rows of the bottom menu
 * dialog all go to onClick, which tells them apart by view id. The isAd flag is shared by these
 * paths: while it is true, key presses skip the base handler and closing opens MainActivity before
 * finishing.
 */
package com.torvivex.client.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity7561.R;

import unnamed.AdDataManager;
import unnamed.UiUtils;

public class SplashAdActivity extends BaseActivity {

	private WebView webView;
	private ImageButton closeButton;
	private ImageButton menuButton;
	private TextView adTitleView;
	/* 广告点击后中间的需要加载的进度条 */
	private ProgressBar progressBar;
	private AlertDialog menuDialog;
	private Boolean isAd;// 标志是否是点击广告界面都打开，

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.splash_ad_layout);
		// Holds true only until loadAdContent replaces it with the value from the "isAd" extra.
		isAd = true;
		// Must run before loadAdContent, which uses webView, adTitleView and progressBar.
		initViews();

		loadAdContent();
	}

	private void loadAdContent() {
		final Bundle bundleAD = getIntent().getExtras();

		// Only the exact string "yes" turns ad mode on, and any other value turns it off.
		isAd = bundleAD.get("isAd").equals("yes");
		//判断标题
		if (bundleAD.getString("title") != null
				&& !(bundleAD.getString("title").equals(""))) {
			adTitleView.setText(bundleAD.getString("title"));
		} else {

			adTitleView.setText(bundleAD.getString(""));
		}

		webView.loadUrl(bundleAD.getString("url"));

		initProgressBar();//初始化进度条
		if (isAd) {
			// Only ad-mode launches report the click, using the "id" extra.
			AdDataManager.getInstance().reportAdClick(bundleAD.getString("id"));

			// 设置窗体背景色透明
			getWindow().setFormat(PixelFormat.TRANSLUCENT);

		}

		/* 加载完修改底部的状态 */
		webView.setWebViewClient(new WebViewClient() {

			// Both branches return false, so the WebView itself loads every link inside this
			// screen.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 如果待显示的url地址为空
				if (null == url || url.equals("")) {
					return false;
				} else {
					return false;
				}
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}

		});
		/* 显示进度条 */
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webview, int newProgress) {
				// The bar's maximum is 100, the same range WebChromeClient reports, so the value
				// maps one to one; for example, 42 fills 42% of the bar, and 100 hides it.
				progressBar.setProgress(newProgress);
				/*
				 * 当进度不到100时显示自定义的浏览器正在加载的界面 当进度为100时就是显示加载完成
				 */
				if (progressBar != null && newProgress != 100) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (progressBar != null) {
					progressBar.setVisibility(View.GONE);

				}
			};
		});
		// 下载文件
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Asks for confirmation. Confirming hands the URL to whichever app handles
				// ACTION_VIEW for it, so no download runs inside this screen. Cancel and dismiss
				// do nothing.
				new AlertDialog.Builder(
						SplashAdActivity.this)
						.setTitle("确定下载？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										Toast.makeText(SplashAdActivity.this,
												"下载中", 1000).show();
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
							}

						}).show();
			}
		});
	}

	/**
	 * 进度条初始化
	 */
	private void initProgressBar() {
		// Matches the 0 to 100 range of onProgressChanged.
		progressBar.setMax(100);// 设置进度条的最大值
		progressBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.color_progressbar));
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		webView = (WebView) findViewById(R.id.x5_ad);
		adTitleView = (TextView) findViewById(R.id.tv_ad);
		closeButton = (ImageButton) findViewById(R.id.ib_ad_close);
		menuButton = (ImageButton) findViewById(R.id.ib_ad_menu);
		progressBar = (ProgressBar) findViewById(R.id.ad_progressbar);// 进度条

		// Both buttons use this activity as their listener, so their clicks reach onClick below.
		closeButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In ad mode every key returns false without reaching the base handler, so Back is not
		// handled here.
		if (isAd) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// These three ids exist only in the menu layout, so these cases run only after showAdMenu
		// has created menuDialog.
		case R.id.tv_refresh:
			webView.reload();
			menuDialog.dismiss();
			break;
		case R.id.tv_copy:
			/* 复制的剪切板 */
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the URL of the current page, not the one first loaded, as plain text labelled
			// "text".
			cmb.setPrimaryClip(ClipData.newPlainText("text", webView.getUrl()));
			menuDialog.dismiss();
			Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_cancel:
			menuDialog.dismiss();
			break;
		case R.id.ib_ad_close: {
			// In ad mode MainActivity opens before this screen finishes; otherwise finishing
			// returns to the caller.
			if (isAd) {
				startActivityOfClass(this, MainActivity.class);
				UiUtils.logDebug("isad");
			}
			// Sets the slide animation for the transition that finish starts.
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
			finish();
			break;
		}
		case R.id.ib_ad_menu: {
			showAdMenu();
			break;
		}
		}
	}

	private void showAdMenu() {
		// The dialog is built on the first call only and reused on later calls, with its listeners
		// kept.
		if (menuDialog == null) {
			menuDialog = new AlertDialog.Builder(this, R.style.dialog).create();
			menuDialog.setCanceledOnTouchOutside(true);
			// The dialog is shown before its window content is replaced, because the AlertDialog
			// installs its own layout when first shown and would otherwise replace ad_menu.
			menuDialog.show();

			Window window = menuDialog.getWindow();
			window.setContentView(R.layout.ad_menu);
			// Places the menu at the bottom of the screen at full width.
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

			TextView cancleButton = (TextView) window
					.findViewById(R.id.tv_cancel);
			TextView refreshButton = (TextView) window
					.findViewById(R.id.tv_refresh);
			TextView copyButton = (TextView) window.findViewById(R.id.tv_copy);

			cancleButton.setOnClickListener(this);
			refreshButton.setOnClickListener(this);
			copyButton.setOnClickListener(this);
		} else {
			menuDialog.show();
		}
	}
}
