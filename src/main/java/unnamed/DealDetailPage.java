/*
 * Shows one deal's details: a title bar taken from the activity, and a content area in the given
 * root view filled from a PlazaContentBean. loadDetail records the requested id and starts
 * PlazaContentLoader, which replies through handler. The handler drops replies for other ids;
 * otherwise it shows loading, binds and caches the result, or shows a retry prompt. bindDetail
 * fills in the title, date, subtitle, HTML body, date range, address, author and up to three phone
 * numbers, and onClick acts on those rows and on the share and refresh buttons. reset clears the
 * page so it can show another deal.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlazaContentBean;

public class DealDetailPage extends BaseView {
	View detailRoot = null;
	View headerView = null;
	ImageView dealImage = null;
	/**
	 * 标题
	 */
	TextView unusedText = null;
	TextView dealTitleView = null;
	/**
	 * 提示
	 */
	TextView deadlineNoteView = null;
	/**
	 * 时间
	 */
	TextView dateView = null;
	/**
	 * 保质期
	 */
	View deadlineRow = null;
	TextView deadlineText = null;
	/**
	 * 地址
	 */
	View addressRow = null;
	TextView addressText = null;
	/**
	 * 作者
	 */
	View authorRow = null;
	TextView authorText = null;
	/**
	 * 联系电话
	 */
	View phoneRow = null;
	TextView phoneText1 = null;
	TextView phoneText2 = null;
	TextView phoneText3 = null;
	View phoneDivider1 = null;
	View phoneDivider2 = null;
	View phoneDivider3 = null;
	/**
	 * 详细内容
	 */
	View contentLayout = null;
	/**
	 * 详细内容包含界面
	 */
	View webLayout = null;
	/**
	 * 详细内容界面
	 */
	WebView webView = null;
	/**
	 * 咨询详细信息
	 */
	private PlazaContentBean detail = null;
	
	private TextView shareButton;
	private TextView refreshButton;
	private TextView refreshHint;
	
	/**
	 * 是否已销毁
	 */
	boolean destroyed = false;
	/**
	 * 当前请求ID
	 */
	String currentId = "-1";
	
	/**
	 * Replies carry the request id in arg1, and any reply not matching currentId is dropped, so a
	 * slow reply for an earlier deal cannot overwrite the current one. what 1 shows loading, 261
	 * carries the loaded bean in obj, and 2 reports a failure.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(destroyed){
				return;
			}else if (msg.arg1 != Integer.valueOf(currentId)) {
				return;
			}
			switch(msg.what){
			case 1:
				showLoading();
				break;
			//reload data to show
			case 261:
				hideLoading();
				contentLayout.setVisibility(View.VISIBLE);
				detail = (PlazaContentBean) msg.obj;
				bindDetail();
				// Saved after binding, so a cache entry is written only for a reply that was
				// shown.
				saveCache();
				break;
			case 2:
				hideLoading();
				// A failure before any content has been shown turns the page into a retry prompt;
				// a failure after content is visible leaves the content in place and only shows a
				// toast.
				if (contentLayout.getVisibility() == View.GONE) {
					refreshButton.setVisibility(View.VISIBLE);
					refreshHint.setVisibility(View.VISIBLE);
					refreshHint.setText(R.string.load_error_tv);
				} else {
					showShortToast(R.string.no_net_and_check);
				}
				break;
			}
		}
	};
	
	/**
	 * attach must run first because initView uses the activity and context it sets.
	 */
	public DealDetailPage(Context context,View view) {
		super.attach(context);
		initView(view);
	}
	
	public void initView(View v) {
		detailRoot = v;
		// The title bar widgets come from the activity's layout, not from v; the detail widgets
		// below are looked up in v.
		this.contentView = this.activity.findViewById(R.id.titlebar);
		imageLeft = (ImageView)this.activity.findViewById(R.id.btn_left);
		imageLeft.setOnClickListener(this);
		imageLeft.setVisibility(View.VISIBLE);
		
		titleView = (TextView) this.activity.findViewById(R.id.title_text);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.detail);

		
		shareButton = (TextView)activity.findViewById(R.id.send);
		shareButton.setTextColor(context.getResources().getColor(R.color.child_new_word));
		shareButton.setText(R.string.share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);
		
		contentLayout = detailRoot.findViewById(R.id.deals_content_linearLayout);
		contentLayout.setVisibility(View.GONE);
		
		refreshButton = (TextView)detailRoot.findViewById(R.id.click_to_refresh);
		refreshHint = (TextView) detailRoot.findViewById(R.id.click_to_refresh_text);
		
		dealTitleView = (TextView) detailRoot.findViewById(R.id.deals_content_prompt);
		deadlineNoteView = (TextView) detailRoot.findViewById(R.id.deals_content_nc_deadline);
		deadlineNoteView.setVisibility(View.GONE);
		dateView = (TextView) detailRoot.findViewById(R.id.deals_content_date);
		
		webLayout = detailRoot.findViewById(R.id.deals_content_webview_layout);
		webView = (WebView)detailRoot.findViewById(R.id.deals_content_webView);
		
		deadlineRow = detailRoot.findViewById(R.id.deals_content_deadline);
		deadlineText = (TextView) detailRoot.findViewById(R.id.deals_content_deadline_content);
		
		addressRow = detailRoot.findViewById(R.id.deals_content_address);
		addressText = (TextView) detailRoot.findViewById(R.id.deals_content_address_content);
		addressRow.setOnClickListener(this);
		
		authorRow = detailRoot.findViewById(R.id.deals_content_author);
		authorRow.setOnClickListener(this);
		authorText = (TextView) detailRoot.findViewById(R.id.deals_content_author_content);
		
		phoneRow = detailRoot.findViewById(R.id.deals_content_phone);
		phoneText1 = (TextView) detailRoot.findViewById(R.id.deals_content_phone_content_1);
		phoneText1.setOnClickListener(this);
		phoneText1.setVisibility(View.GONE);
		phoneText2 = (TextView) detailRoot.findViewById(R.id.deals_content_phone_content_2);
		phoneText2.setOnClickListener(this);
		phoneText2.setVisibility(View.GONE);
		phoneText3 = (TextView) detailRoot.findViewById(R.id.deals_content_phone_content_3);
		phoneText3.setOnClickListener(this);
		phoneText3.setVisibility(View.GONE);
		
		phoneDivider1 = detailRoot.findViewById(R.id.deals_content_phone_divi1);
		phoneDivider1.setVisibility(View.GONE);
		phoneDivider2 = detailRoot.findViewById(R.id.deals_content_phone_divi2);
		phoneDivider2.setVisibility(View.GONE);
		phoneDivider3 = detailRoot.findViewById(R.id.deals_content_phone_divi3);
		phoneDivider3.setVisibility(View.GONE);
		
		this.loadingLayout = (LinearLayout)detailRoot.findViewById(R.id.load_layout);
		this.progressBar = (ProgressBar)detailRoot.findViewById(R.id.load_pb);
		this.loadingText = (TextView)detailRoot.findViewById(R.id.load_tv);
		this.loadingLayout.setOnClickListener(this);
		
		skinManager.getSettings().addListener(this);
		onReload();
	}
	
	/**
	 * Sets currentId before the request so that the handler accepts its replies. reportView runs
	 * on each load, including retries from the refresh button.
	 */
	public void loadDetail(String id) {
		currentId = id;
		PlazaContentLoader loader = new PlazaContentLoader(context);
		loader.loadPlazaContent(handler, id);
		loader.reportView(id);
	}
	
	/**
	 * Makes the given listener the click target for the share, back, loading and refresh views, in
	 * place of this page, so those clicks no longer reach this class's onClick; address and phone
	 * clicks stay here.
	 */
	public void setClickListener(View.OnClickListener listener) {
		shareButton.setOnClickListener(listener);
		imageLeft.setOnClickListener(listener);
		this.loadingLayout.setOnClickListener(listener);
		refreshButton.setOnClickListener(listener);
	}
	
	/**
	 * Setting currentId to "-1" makes the handler drop replies still pending for the previous
	 * deal. The second and third phone views are hidden here because bindDetail only ever turns
	 * them on.
	 */
	public void reset() {
		webView.stopLoading();
		webView.clearHistory();
		webView.loadUrl("");
		
		phoneText1.setVisibility(View.GONE);
		phoneText2.setVisibility(View.GONE);
		phoneText3.setVisibility(View.GONE);
		phoneDivider1.setVisibility(View.GONE);
		phoneDivider2.setVisibility(View.GONE);
		phoneDivider3.setVisibility(View.GONE);
		
		contentLayout.setVisibility(View.GONE);
		
		currentId = "-1";
		detail = null;
		
		refreshButton.setVisibility(View.GONE);
		refreshHint.setVisibility(View.GONE);
		showLoading();
	}
	
	/**
	 * Stores only a key, an empty JSON body, the current time in milliseconds and the type; the
	 * key is the plaza list path with the deal id appended.
	 */
	private void saveCache() {
		CacheBean cb = new CacheBean();
		cb.setCid(ApiPaths.getPath("plazaListPath") + currentId);
		cb.setJsonData("");
		cb.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cb.setType("read_deals");
		CacheStore.saveCache(context, cb);
	}
	
	private void bindDetail() {
		if (detail != null) {
			dealTitleView.setText(detail.getTitle());
			dateView.setText(detail.getDateline());
			
			if (detail.getDeputytitle() != null && detail.getDeputytitle().length() > 0) {
				deadlineNoteView.setVisibility(View.VISIBLE);
				deadlineNoteView.setText(detail.getDeputytitle());
				deadlineNoteView.setTextColor(Color.RED);
			} else {
				deadlineNoteView.setVisibility(View.GONE);
			}
			
			// Wraps the body in a page whose style caps images at the view width and sets a
			// transparent background, then loads it as UTF-8 HTML.
			if (detail.getContent() != null && detail.getContent().length() != 0) {
				webLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				String contentStr = "<html><head><style>img {max-width:100%;}</style></head><body style=\"background:transparent;\">" + detail.getContent() + "</body></html>";
				webView.loadDataWithBaseURL("", contentStr, "text/html", "UTF-8", "");
				webView.setWebViewClient(new WebViewClient() {
					/**
					 * load url
					 */
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Sends every link tapped in the body to NetworkChecker.openUrl with the
						// deal title; returning true stops the WebView from navigating itself.
						NetworkChecker.openUrl(activity, url, detail.getTitle());
						return true;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
				});

				webView.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
						// Hands each download URL to whatever app handles ACTION_VIEW for it.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					}
				});
			}
			else {
				webLayout.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
			}
			
			
			if (detail.getStarttime() == null || detail.getStarttime().length() == 0) {
				deadlineText.setVisibility(View.GONE);
				deadlineRow.setVisibility(View.GONE);
			} else {
				deadlineText.setVisibility(View.VISIBLE);
				deadlineRow.setVisibility(View.VISIBLE);
				// Shown as start 至 end; only the start time decides whether the row appears.
				deadlineText.setText(detail.getStarttime() + " 至 " + detail.getEndtime());
			}
			
			if (detail.getAddr() == null || detail.getAddr().length() == 0) {
				addressText.setVisibility(View.GONE);			
				addressRow.setVisibility(View.GONE);
			} else {
				addressText.setVisibility(View.VISIBLE);
				addressRow.setVisibility(View.VISIBLE);
				addressText.setText(detail.getAddr());
			}
			
			if (detail.getAuthor() == null || detail.getAuthor().length() == 0) {
				authorRow.setVisibility(View.GONE);	
				authorText.setVisibility(View.GONE);
			} else {
				authorRow.setVisibility(View.VISIBLE);
				authorText.setVisibility(View.VISIBLE);
				authorText.setText(detail.getAuthor());
			}
			
			if (detail.getPhone() == null || detail.getPhone().length() == 0) {
				phoneRow.setVisibility(View.GONE);	
				phoneText1.setVisibility(View.GONE);
			} else {
				phoneRow.setVisibility(View.VISIBLE);
				// parse phone
				String str = detail.getPhone();
				// Splits on "|" into at most three numbers, and i ends as the count found.
				// Example: "111|222|333" gives 111, 222 and 333 with i = 3, while "111|222" gives
				// i = 2. "a|b|c|d" stops after three parts, keeping "c" and dropping "d". Because
				// the test is index > 0, a separator at position 0 does not split, so "|123" stays
				// one number.
				int index = -1;
				phones = new String[3];
				int i = 0;
				do {
					index = str.indexOf(phoneSeparator);
					if (index > 0) {
						phones[i] = str.substring(0, index);
						str = str.substring(index + 1);
					} else {
						phones[i] = str;
					}
					i++;
				} while (index > 0 && i < 3);
				
				phoneText1.setVisibility(View.VISIBLE);
				phoneText1.setText(phones[0]);
				
				// Dividers 1 and 2 sit between the shown numbers; divider 3 stays hidden.
				if (i == 2) {
					phoneText2.setVisibility(View.VISIBLE);
					phoneText2.setText(phones[1]);
					phoneDivider1.setVisibility(View.VISIBLE);
				} else if (i == 3) {
					phoneText2.setVisibility(View.VISIBLE);
					phoneText2.setText(phones[1]);
					phoneText3.setVisibility(View.VISIBLE);
					phoneText3.setText(phones[2]);
					phoneDivider1.setVisibility(View.VISIBLE);
					phoneDivider2.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.deals_content_address:
			// 定位
			try {
				// Parsing both coordinates first means a missing or non-numeric lat or lng falls
				// into the catch, which shows an error toast and closes the activity.
				Double.parseDouble(detail.getLat());
				Double.parseDouble(detail.getLng());
				LocationHelper.showLocation(activity, detail.getLat(), detail.getLng());
			} catch (Exception e) {
				Toast.makeText(context, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
				activity.finish();
			}
			break;
		case R.id.deals_content_phone_content_1:
			// 拨打电话
			dialPhone(phones[0]);
			break;
		case R.id.deals_content_phone_content_2:
			dialPhone(phones[1]);
			break;
		case R.id.deals_content_phone_content_3:
			dialPhone(phones[2]);
			break;
		case R.id.click_to_refresh:
			// Reloads only if no content has been shown yet; the retry button and hint are hidden
			// in either case.
			if (this.contentLayout.getVisibility() == View.GONE) {
				showLoading();
				loadDetail(currentId);
			}
			refreshButton.setVisibility(View.GONE);
			refreshHint.setVisibility(View.GONE);
			break;
		case R.id.send:
			if (detail == null) {
				showShortToast(R.string.get_data_before);
			} else {
				Intent intent = new Intent(context,WXEntryActivity.class);
				intent.putExtra("shareTitle", detail.getTitle());
				// The shared link points to the web version of this deal, built from the base URL,
				// the app id and the deal id.
				intent.putExtra("shareUrl", ApiPaths.getBaseUrl()+"Mobile/Wap/index/life/" + ApiPaths.getAppId() + "/" + detail.getId() + ".html");
				activity.startActivity(intent);
			}
			break;
		}
		super.onClick(v);
	}
	
	private void dialPhone(String number) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setData(Uri.parse("tel:" + number));
		activity.startActivity(it);
	}
	
	/**
	 * Filled by bindDetail and read by the phone click cases; it stays null until a detail with a
	 * phone string has been bound.
	 */
	private String[] phones = null;
	/**
	 * Matched literally by indexOf, not as a pattern.
	 */
	private String phoneSeparator = "|";
	
	@Override
	public void onReload() {
		super.onReload();
	}
}
