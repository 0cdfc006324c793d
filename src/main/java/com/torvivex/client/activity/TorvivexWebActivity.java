/*
 * Shows the site at the API base URL in a WebView with JavaScript enabled, a user agent taken from
 * NetworkChecker, zoom controls and a title-bar progress bar. Cookies and the WebView cache are
 * cleared before the page loads, so each opening starts without stored cookies or cached files.
 * The progress bar is shown when a page starts or a link is followed and hidden when a page
 * finishes. Back first walks the WebView history, and the title button closes the activity. The
 * theme listener added in onCreate is removed in onDestroy.
 */
package com.torvivex.client.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

import unnamed.ApiPaths;
import unnamed.NetworkChecker;
import unnamed.ThemeListener;
import unnamed.ThemeResources2;

public class TorvivexWebActivity extends BaseActivity implements View.OnClickListener,ThemeListener {
	private WebView webView;
	private ProgressBar progressBar;
	private View titleBar = null;
	
	private ThemeResources2 skinManager = null;

	TextView backButton = null;
	TextView titleText = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torvivex_web_activity);
		// Removes every cookie in the app's WebView cookie store, not only those of this site.
		CookieManager.getInstance().removeAllCookie();
		String url = ApiPaths.getBaseUrl();
		
		backButton = (TextView)findViewById(R.id.web_btn_left);
		backButton.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		backButton.setOnClickListener(this);
		titleBar = findViewById(R.id.title_bar);
		titleText = (TextView)findViewById(R.id.web_name);
		
		progressBar = (ProgressBar) findViewById(R.id.web_title_bar_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		webView = (WebView) findViewById(R.id.torvivex_web);
		webView.getSettings().setJavaScriptEnabled(true);
		
		//设置WebView 的 userAgent
		webView.getSettings().setUserAgentString(NetworkChecker.getUserAgent());
        
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(true); //启用对缩放的支持
		webView.getSettings().setBuiltInZoomControls(true);
		// Starts at 100 percent scale; because zoom support and built-in controls are on, the user
		// can still zoom.
		webView.setInitialScale(100);
		webView.setHorizontalScrollbarOverlay(true);  
		// 清除缓存
		webView.clearCache(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar.setVisibility(View.VISIBLE);
				// Returning the base result leaves link handling to the WebView, which loads
				// followed links itself; this override only shows the progress bar.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
		
		//主题设置
		skinManager = ThemeResources2.getInstance(getApplicationContext());
		skinManager.getSettings().addListener(this);
		onThemeChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		// Back steps through WebView history while any exists; on the first page it falls through
		// to the base class, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onThemeChanged() {
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the addListener call in onCreate, so the shared theme settings stop notifying
        // this destroyed activity.
        skinManager.getSettings().removeListener(this);
    }
}
