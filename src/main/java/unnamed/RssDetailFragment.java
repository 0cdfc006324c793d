/*
 * Shows one RSS item inside a host view and takes over the activity's title bar for its back and
 * share buttons. loadDetail stores the id, title and category, hides the content and starts an
 * RssLoader. The handler accepts only messages whose arg1 matches the current id, and then shows
 * loading, an error state or the rendered HTML. reset clears the page and sets the id to -1 so
 * that replies for an earlier item are ignored; reload repeats the last request. Clicks open the
 * source link, retry a failed load or start sharing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.RSSDetailBean;

/**
 * Rss详细
 */
public class RssDetailFragment extends BaseView{

	private String requestId = null;
	private String title = null;
	private String categoryId = null;
	
	private TextView shareView;
	private TextView sourceView = null;
	private WebView webView = null;
	private RssLoader loader = null; 
	private LinearLayout contentLayout = null;
	
	private RSSDetailBean detailBean = null;
	private TextView refreshView;
	private TextView refreshTextView;
	private View rootView = null;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// requestId is parsed as an int on every message, so it must hold a numeric id before
			// any reply arrives; a reply for item 12 is dropped once the id is 13 or -1.
			if(msg.arg1 == Integer.valueOf(requestId)) {
				switch(msg.what) {
					case 1:
						showLoading();
						break;
					case 2:
						hideLoading();
						// A hidden web view means nothing has been shown yet, so the
						// tap-to-refresh prompt appears; otherwise the old page stays and only a
						// toast is shown.
						if(webView.getVisibility() == View.GONE) {
							refreshView.setVisibility(View.VISIBLE);
							refreshTextView.setVisibility(View.VISIBLE);
							refreshTextView.setText(R.string.load_error_tv);
						}else {
							showShortToast(R.string.no_net_and_check);
						}
						break;
					case 4:
						hideLoading();
						// The item is marked read before rendering, as soon as its data arrives.
						recordRead();
						detailBean = (RSSDetailBean) msg.obj;
						renderContent();
						contentLayout.setVisibility(View.VISIBLE);
						sourceView.setVisibility(View.VISIBLE);
						webView.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
		
	};
	
	public RssDetailFragment(Context context, View rootView) {
		super.attach(context);
		this.rootView = rootView;
		//接管title
		contentView = activity.findViewById(R.id.titlebar);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setOnClickListener(this);
		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setVisibility(View.VISIBLE);
		shareView = (TextView) activity.findViewById(R.id.send);
		shareView.setText(R.string.share);
		shareView.setTextColor(this.context.getResources().getColor(R.color.child_new_word));
		shareView.setVisibility(View.VISIBLE);
		shareView.setOnClickListener(this);
		
		contentLayout = (LinearLayout) this.rootView.findViewById(R.id.content);
		contentLayout.setVisibility(View.GONE);
		sourceView = (TextView) this.rootView.findViewById(R.id.source);
		sourceView.setVisibility(View.GONE);
		sourceView.setOnClickListener(this);
		webView = (WebView) this.rootView.findViewById(R.id.web_view); //详细页
		refreshView = (TextView) this.rootView.findViewById(R.id.click_to_refresh);
		refreshTextView = (TextView) this.rootView.findViewById(R.id.click_to_refresh_text);
		
		topBar = (LinearLayout) this.rootView.findViewById(R.id.top_view);
		loadingLayout = (LinearLayout) this.rootView.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) this.rootView.findViewById(R.id.load_pb);
		loadingText = (TextView) this.rootView.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);
		onReload();	//重载view
	}
	
	/**
	 * 加载详细信息
	 * @param rssId
	 */
	public void loadDetail(String rssId, String title, String categoryId) {
		this.requestId = rssId;
		this.title = title;
		this.categoryId = categoryId;
		titleView.setText(title);
		// Content stays hidden until the handler's success case, and the error case relies on this
		// to tell a first load from a failed refresh.
		contentLayout.setVisibility(View.GONE);
		sourceView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		loader = new RssLoader(context);
		loader.loadRssDetail(handler, rssId, this.categoryId);
	}
	
	public void reload() {
		loader = new RssLoader(context);
		loader.loadRssDetail(handler, this.requestId, this.categoryId);
	}
	
	/**
	 * Replaces the listeners this object set on these views, so its own onClick no longer sees
	 * those clicks.
	 */
	public void setClickListener(View.OnClickListener listener) {
		shareView.setOnClickListener(listener);
		imageLeft.setOnClickListener(listener);
		loadingLayout.setOnClickListener(listener);
		refreshView.setOnClickListener(listener);
	}
	
	/**
	 * 复位
	 */
	public void reset() {
		webView.stopLoading();
		webView.clearHistory();
		webView.loadUrl("");
		contentLayout.setVisibility(View.GONE);
		sourceView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		showLoading();
		// Late replies that carry the previous item's id fail the arg1 check.
		requestId = "-1";
		detailBean = null;
		refreshView.setVisibility(View.GONE);
		refreshTextView.setVisibility(View.GONE);
	}
	
	private void recordRead() {
		CacheBean    cache = new CacheBean();
		// The key is the category and the id joined as text; for example, category 3 and item 57
		// give 357.
		cache.setCid(categoryId + requestId);
		cache.setJsonData("");
		cache.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cache.setType("read_rss");
		CacheStore.saveCache(context, cache);
	}
	
	/**
	 * 渲染内容
	 */
	private void renderContent() {
		if(detailBean != null) {
			//内容展示
			sourceView.setTag(detailBean.getSourceurl());
			// Images are capped at the view width, and the body is transparent so the layout's
			// background shows through.
			String html = "<html><head><style>img {max-width:100%;}</style></head>"
	                + "<body style=\"background:transparent;\">";
			html += detailBean.getContent();
			html += "</body></html>";
			System.out.println("html content = " + html);
			webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

			webView.setWebViewClient(new WebViewClient() {
				// Returning true keeps links out of this web view; NetworkChecker.openUrl handles
				// them instead.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					NetworkChecker.openUrl(activity, url, null);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});

			webView.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Downloads are handed to whatever app views the URL rather than fetched here.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.source:
			try {
				// The tag holds the source URL set by renderContent; a missing tag, or no app to
				// open the URL, ends in the catch.
				Uri uri = Uri.parse((String)sourceView.getTag());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.click_to_refresh:
			// Retries only when no content is shown; the prompt is hidden either way.
			if(webView.getVisibility() == View.GONE) {
				showLoading();
				reload();
			}
			refreshView.setVisibility(View.GONE);
			refreshTextView.setVisibility(View.GONE);
			break;
		case R.id.load_layout:
			if(webView.getVisibility() == View.GONE) {
				showLoading();
				reload();
			}
			break;
		case R.id.send:
			if(detailBean == null) {
				showShortToast(R.string.get_data_before);
				return;
			}
			Intent intent = new Intent(context, WXEntryActivity.class);
			// The URL is built from the base, a fixed path, the category, the app id and the item
			// id; for example, category 3 and item 57 end in 3/<appId>/57.html.
			intent.putExtra("shareTitle", this.title);
			intent.putExtra("shareUrl", ApiPaths.getBaseUrl() + "Mobile/Wap/index/"
					+ this.categoryId + "/" + ApiPaths.getAppId() + "/" + detailBean.getId() + ".html" );
			activity.startActivity(intent);
			break;
		}
	}
}
