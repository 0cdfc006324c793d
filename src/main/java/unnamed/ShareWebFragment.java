/*
 * Replaces the activity's layout with a page that shows a link before it is shared.
 * openShareWebView attaches the context, sets the title, wires the back button and configures the
 * web view for JavaScript and zoom. Its client shows the title-bar progress bar when a link is
 * followed and hides it when a page finishes. The link is loaded only when it is neither null nor
 * empty.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

/**
 * <p>Title: ShareWebFragment.java</p>
 * <p>Description:  分享之前需要转向分享链接链接所涉及的的 web页面</p> 
 */
public class ShareWebFragment extends  BaseView{
	
	public WebView webView;
	private ProgressBar titleBarProgressBar;
	
	/**
	 * @param context 上下文
	 * @param shareUrl 分享的链接
	 * @param shareTile 分享的标题
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void openShareWebView(Context context,String shareUrl,String shareTile) {
		super.attach(context);
		activity.setContentView(R.layout.res_share_activity_layout);
		//将标题设置在title textview
		TextView web_view_title = (TextView)activity.findViewById(R.id.title_text);
		web_view_title.setText(shareTile);
		
		webView = (WebView)activity.findViewById(R.id.res_share_webview);
		titleBarProgressBar = (ProgressBar) activity.findViewById(R.id.title_bar_progressBar);
		contentView = activity.findViewById(R.id.title_bar);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setImageResource(R.drawable.back);
		imageLeft.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		imageLeft.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		//去页面的滚动条;
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);//用于设置水平滚动条是否显示。
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Starts at 100 percent scale, with zoom enabled so the user can change it.
		webView.setInitialScale(100);
		webView.setHorizontalScrollbarOverlay(true);
		webView.canGoBack();
		onReload();
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				titleBarProgressBar.setVisibility(View.VISIBLE);
				// The default result lets the web view load the link itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				titleBarProgressBar.setVisibility(View.GONE);
			}
		});
		
		// Null fails the second test, since "".equals(null) is false; an empty or null link leaves
		// the page blank with no progress bar.
		if(!"".equals(shareUrl)&& shareUrl != null){
			//webView加载链接
			webView.loadUrl(shareUrl);
			titleBarProgressBar.setVisibility(View.VISIBLE);
		}
	}

}
