/*
 * Runs the thread reading screen: it wires controls found in the host activity and the root view,
 * loads one page of a thread through a ThreadDetailLoader, and shows it with a PostDetailAdapter.
 * Loads report to one of three Handlers: detailHandler for first loads, reloads and the floor
 * toggle, pageHandler for pull-to-refresh to the previous page, and refreshHandler for page up,
 * page down and page jumps. Whichever of them first receives data builds the adapter, and later
 * results reuse it. The fields currentPage, ascending, detail and adapter tie these paths
 * together, while replying and state gate reply sending, whose outcome comes back through
 * sendHandler. setup must run before any other method, because it fills every view field.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity.LocationActivity;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.config.TorvivexApplication;
import com.torvivex.client.jcvideo_lib.JCVideoPlayer;
import com.torvivex.client.jcvideo_lib.JCVideoPlayerStandard;
import com.torvivex.client.view.ThreadDetailListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own touch listener for the root view and the list, item click listener for the list,
 * and ForumListener for pushed threads. Clicks arrive in onClick, which setup registers on most
 * controls.
 */
public class ThreadDetailFragment 
	extends BaseView 
	implements View.OnTouchListener, AdapterView.OnItemClickListener, ForumListener {
	private PostDetailAdapter adapter = null;
	private ThreadDetailListView listView = null;
	private LayoutInflater inflater = null;
	private LinearLayout headerView = null;
	private LinearLayout pageTipView = null;
	private ThreadDetailLoader loader = null;
	/**
	 * True loads every floor through loadThread. False is set by the floor button and makes
	 * loadPage call loadAuthorReplies instead. Paging keeps whichever mode is current.
	 */
	private boolean ascending = true;
	/**
	 * The page currently shown, where null means nothing is loaded. Many actions check it, and
	 * page up and page jump clear it so that refreshHandler rebuilds the list.
	 */
	private PostDetialListBean detail = null;
	private PopupWindow menuPopup = null;
	private String threadId, source, title;
	/**
	 * Set by refreshAfterReply so the next data result in detailHandler or refreshHandler selects
	 * the end of the list, then cleared there.
	 */
	private boolean scrollToBottom = false;
	private int errorState = 0;//综合判断处理各种情况=0 无数据|网络错误   =1处理后关闭界面 =2登录
	/**
	 * The page number is kept as a string because PageInfo reports pages as strings. The paging
	 * code parses it, so "4" becomes 3 on page up.
	 */
	private String currentPage = "1";
	View rootView = null;
	private TextView headerTitle = null;
	private RelativeLayout videoLayout;
	private JCVideoPlayerStandard videoPlayer;
	private TextView hideVideoView;
	
	/**
	 * Spinner shown over the list during paging and floor toggles, and hidden by the load
	 * handlers.
	 */
	private ProgressBar centerProgressBar;
	//点击更多（菜单）弹出窗口中的控件
	private PopupWindow trackPopup;
	private LinearLayout textSizeSmall;
	private LinearLayout textSizeMid;
	private LinearLayout textSizeBig;
	/**
	 * Token of the latest load, taken from the low 32 bits of the clock. detailHandler drops any
	 * message whose arg1 differs, so a result from a loader replaced by a later load is ignored.
	 */
	int requestId = 0;
	/**
	 * True from the moment sendReply hands a reply to ReplyManager until sendHandler reports an
	 * outcome.
	 */
	private boolean replying = false;
	/**
	 * BUSY while a reply is in flight, which blocks the floor toggle and per-post replies. DESTROY
	 * is set by the back button and makes sendHandler drop all later results.
	 */
	private ConnState state = ConnState.FREE;
	/**
	 * Post chosen through replyClickListener and passed to replyThread as the reply target, or
	 * null for a reply to the thread itself.
	 */
	private ThreadDetailBean replyTarget = null;
	private EditText replyInput = null;
	private ImageView moreButton = null;
	private TextView replyButton = null;
	private ImageView menuButton = null;
	private ImageView voiceButton = null;
	private ImageView floorButton = null;
	private View moreActionLayout = null;
	private TextView locationText = null;
	private GridView imageGridView = null;
	private View footerLayout = null;
	View inputLayout = null;
	/**
	 * Stays null on 64-bit CPUs, where setup hides the voice button instead of creating it.
	 */
	SpeechInputHelper voiceRecorder = null;
	String draftText = null;
	private LocationHelper locationHelper = null;
	/**
	 * Created with the object, so it exists before setup decides whether to start locationHelper
	 * with it.
	 */
	private LocationReceiver locationReceiver = new LocationReceiver();
	/**
	 * Set from the location setting in setup, and later from the delete flag returned by the
	 * location picker.
	 */
	private boolean noLocation = false;
	private PicGridView imageManager = null;
	
	private View sendingLayout = null;
	
	public  ThreadDetailFragment(Context ctx, View v) {
		setup(ctx, v);
	}
	
	@SuppressLint("NewApi")
	public void setup(Context ctx, View v) {
		// Runs first because the lines below read context and activity.
		super.attach(ctx);
		String locationSetting = AppPrefs.getSetting(context, "location");
		// Only the exact string "yes" starts location tracking. Any other value, including an
		// unset one, sets noLocation and leaves locationHelper null.
		if("yes".equals(locationSetting)) {
			noLocation = false;
			locationHelper = new LocationHelper(context, locationReceiver);
			locationHelper.start();
		} else {
			noLocation = true;
		}
		rootView = v;
		rootView.setOnTouchListener(this);
		inflater = LayoutInflater.from(ctx);
		headerView = (LinearLayout) inflater.inflate(
				R.layout.thread_detail_list_header, null);
		LinearLayout pageTipLayout = 
				(LinearLayout)inflater.inflate(R.layout.page_tip_msg, null);
		pageTipView= (LinearLayout)pageTipLayout.findViewById(R.id.page_tip);
		activity.findViewById(R.id.thread_detail_headerbar_layout).setOnClickListener(this);
		headerTitle = (TextView) activity.findViewById(R.id.thread_detail_headerbar_title_textView);
		headerTitle.setOnClickListener(this);
		
		videoLayout = (RelativeLayout) rootView.findViewById(R.id.fl_video);
		videoPlayer = (JCVideoPlayerStandard) rootView.findViewById(R.id.jc_video);
		hideVideoView = (TextView) rootView.findViewById(R.id.tv_video_hide);
		
		listView = (ThreadDetailListView)rootView.findViewById(R.id.thread_detail_list);
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		listView.setRefreshListener(prevPageListener);
		listView.setPageNavigationListener(pageNavListener);
		// Two header views sit above the posts: the title header filled by bindAdHeader, and the
		// page tip that updatePageTip shows on pages after the first.
		listView.addHeaderView(headerView);
		listView.addHeaderView(pageTipLayout);
		centerProgressBar = (ProgressBar)rootView.findViewById(R.id.thread_center_progressBar);
		imageLeft = (ImageView)activity.findViewById(R.id.thread_detail_headerbar_back);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setOnClickListener(this);
		menuButton = (ImageView)activity.findViewById(R.id.thread_detail_headerbar_menu_more);
		menuButton.setOnClickListener(this);
		
		moreButton = (ImageView)activity.findViewById(R.id.thread_detail_footerbar_more_action);
		moreButton.setOnClickListener(this);
		replyInput = (EditText)activity.findViewById(R.id.thread_detail_footerbar_reply_input_text);
		replyInput.clearFocus();
		replyInput.setOnClickListener(this);
		replyInput.addTextChangedListener(replyWatcher);
		
		replyButton = (TextView)activity.findViewById(R.id.thread_detail_footerbar_reply);
		replyButton.setOnClickListener(this);
		// The reply button starts disabled and half transparent, and replyWatcher enables it once
		// the input holds text.
		replyButton.setEnabled(false);
		// View.setAlpha exists only from API 11, hence the version check.
		if(android.os.Build.VERSION.SDK_INT >= 11) { 
			//for higher android OS
			replyButton.setAlpha(0.5f);
		}
		
		voiceButton = (ImageView)activity.findViewById(R.id.thread_detail_footerbar_reply_voice);
		voiceButton.setOnClickListener(this);
		
		inputLayout = activity.findViewById(R.id.thread_detail_footer_bar_input_layout);
		inputLayout.setOnClickListener(this);
		
		footerLayout = activity.findViewById(R.id.thread_detail_footerbar_layout);
		footerLayout.setOnClickListener(this);
		
		floorButton = (ImageView)activity.findViewById(R.id.thread_detail_headerbar_floor);
		floorButton.setOnClickListener(this);
		
		// topBar, loadingLayout, progressBar, loadingText, textRight and imageLeft are inherited
		// fields, filled here from the root view and the activity.
		topBar = (LinearLayout)rootView.findViewById(R.id.top_view);
		loadingLayout = (LinearLayout)rootView.findViewById(R.id.load_layout);
		progressBar = (ProgressBar)rootView.findViewById(R.id.load_pb);
		loadingText = (TextView)rootView.findViewById(R.id.load_tv);
		
		loadingLayout.setOnClickListener(this);
		textRight = (TextView)rootView.findViewById(R.id.login_hint);
		textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   
		textRight.setOnClickListener(this);
		textRight.setVisibility(View.GONE);
		
		clickToRefresh = (TextView)rootView.findViewById(R.id.click_to_refresh);
		clickToRefreshText = (TextView)rootView.findViewById(R.id.click_to_refresh_text);
		clickToRefresh.setOnClickListener(this);
		
		// Registers for skin setting changes, then calls onReload, which only defers to the
		// BaseView version.
		skinManager.getSettings().addListener(this);
		onReload();
		
		KeyboardUtils.hideKeyboard(context, replyInput);
		moreActionLayout = activity.findViewById(R.id.thread_detail_footer_bar_more_action_layout);
		moreActionLayout.setVisibility(View.GONE);
		
		imageGridView = (GridView)activity.findViewById(R.id.thread_detail_footer_more_addimage_gridView);
		imageManager = new PicGridView();
		imageManager.init(activity, imageGridView);
		
		locationText = (TextView)activity.findViewById(R.id.thread_detail_footer_more_location_tv);
		locationText.setOnClickListener(this);
		
		sendingLayout = activity.findViewById(R.id.thread_detail_reply_loading_layout);
		sendingLayout.setOnClickListener(this);
		sendingLayout.setVisibility(View.GONE);
		
		// On 64-bit CPUs the voice and location controls are hidden and voiceRecorder stays null,
		// so the voice click path is not reachable there.
		if(TorvivexApplication.is64BitCpu)
		{
			voiceButton.setVisibility(View.GONE);
			locationText.setVisibility(View.GONE);
		}
		else
		{
			voiceRecorder = new SpeechInputHelper(ctx, replyInput);
		}
	}
	
	@Override
	public void onReload() {
		super.onReload();
	}
	
	/**
	 * Routes the header, footer and status controls to another click listener, then empties the
	 * reply box and refreshes the picture grid. moreButton, voiceButton, locationText and
	 * sendingLayout keep this instance as their listener.
	 */
	public void setClickListeners(View.OnClickListener c) {
		headerTitle.setOnClickListener(c);
		imageLeft.setOnClickListener(c);
		floorButton.setOnClickListener(c);
		textRight.setOnClickListener(c);
		loadingLayout.setOnClickListener(c);
		clickToRefresh.setOnClickListener(c);
		replyButton.setOnClickListener(c);
		menuButton.setOnClickListener(c);
		replyInput.setOnClickListener(c);
		footerLayout.setOnClickListener(c);
		inputLayout.setOnClickListener(c);
		clearReply();
		imageManager.refresh();
	}
	
	/**
	 * Starts loading a thread. page may be null, which means the first page, and left becomes the
	 * header title text.
	 */
	public void load(String threadId, String page, String source, String left, String title) {
		this.threadId = threadId;
		this.source = source;
		this.title = title;
		
		// Marks the thread as read by appending "#" and its id to the cache_list_id list, so "#12"
		// becomes "#12#34" for thread 34. A thread already read is not appended again.
		String ids = ConfigPrefs.getConfig("cache_list_id", "");
		if(!ConfigPrefs.isThreadRead(threadId))
			ConfigPrefs.setConfig("cache_list_id", ids+"#"+threadId);
		
		if(page == null)
			currentPage = "1";
		else
			currentPage = page;
		if(headerTitle != null)
			headerTitle.setText(left);
		// The old loader is released before a new one is made. requestId is renewed so that any
		// message the old loader already queued no longer matches in detailHandler.
		if(loader != null)
			loader.release(true);
		
		requestId = (int)System.currentTimeMillis();
		loader = new ThreadDetailLoader(context, threadId, detailHandler);
		loader.loadThread(requestId, currentPage);
	}
	
	/**
	 * Reloads currentPage of the current thread through detailHandler, always with loadThread
	 * whatever ascending is.
	 */
	public void reload() {
		if(loader != null)
			loader.release(true);
		
		requestId = (int)System.currentTimeMillis();
		loader = new ThreadDetailLoader(context, threadId, detailHandler);
		loader.loadThread(requestId, currentPage);
	}

	/**
	 * Loads currentPage with a fresh loader whose results go to loadHandler. allFloors picks
	 * loadThread over loadAuthorReplies.
	 */
	public void loadPage(Handler loadHandler, boolean allFloors) {
		if(loader != null)
			loader.release(true);
		
		requestId = (int)System.currentTimeMillis();
		loader = new ThreadDetailLoader(context, threadId, loadHandler);
		if(allFloors == true) {
			loader.loadThread(requestId, currentPage);
		} else {
			loader.loadAuthorReplies(requestId, currentPage);
		}
	}

	// 重置页内容
	public void reset() {
		// Returns the screen to its initial state. It clears data and adapter, hides the list,
		// video and error views, stops video playback through JCVideoPlayer.t(), restores
		// all-floors mode on page 1, and empties the reply draft and the chosen pictures. Renewing
		// requestId also discards results from a load still running.
		showLoading();
		adapter = null;
		detail = null;
		listView.setAdapter((BaseAdapter) null);
		listView.onRefreshComplete();
		listView.hideFooter();
		listView.setVisibility(View.GONE);
		pageTipView.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		hideVideoView.setVisibility(View.GONE);
		JCVideoPlayer.t();
		floorButton.setSelected(false);
		ascending = true;
		requestId = (int)System.currentTimeMillis();
		replyTarget = null;
	    currentPage = "1";
		textRight.setVisibility(View.GONE);
		clickToRefresh.setVisibility(View.GONE);
		clickToRefreshText.setVisibility(View.GONE);
		replying = false;
		state = ConnState.FREE;
		draftText = null;
		replyInput.setText("");
		replyInput.setHint("快速回复");
		moreActionLayout.setVisibility(View.GONE);
		replyButton.setEnabled(false);
		imageManager.clearPics();
	}
	
	/**
	 * Used by setClickListeners. Unlike reset, it leaves replyTarget, state and the pictures
	 * alone.
	 */
	private void clearReply() {
		replyInput.setHint("快速回复");
		replyInput.setText("");
		KeyboardUtils.hideKeyboard(context, rootView);
		moreActionLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the keyboard and the extra panel but keeps the typed text and the reply target.
	 */
	private void hideReplyInput() {
		KeyboardUtils.hideKeyboard(context, rootView);
		moreActionLayout.setVisibility(View.GONE);
	}
	
	//对界面上的各种点击事件进行处理
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Clicks from the inherited popupWindow dialog. OK opens login with request 202, which
		// onActivityResult answers with reload.
		case R.id.dialog_layout:
			popupWindow.dismiss();
			break;
		case R.id.dialog_button_cancle:
			popupWindow.dismiss();
			break;
		case R.id.dialog_button_ok:
			popupWindow.dismiss();
			
			Intent intent = new Intent(context,LoginActivity.class);
			activity.startActivityForResult(intent, 202);
			slideInTransition();
			break;
		//判断错误类型
		case R.id.click_to_refresh:
			clickToRefresh.setVisibility(View.GONE);
			clickToRefreshText.setVisibility(View.GONE);
			// errorState picks the action. 0 retries the load only if nothing is shown yet. 1
			// closes the screen, first opening MainActivity when the thread came from a push. Any
			// other value opens login with request 315.
			if(errorState == 0) {
				if(detail == null) {
					showLoading();
					reload();
				}
			} else if (errorState == 1) {
				if("push".equals(source)) {
					Intent mintent = new Intent(context,MainActivity.class);
					activity.startActivity(mintent);
					slideOutTransition();
				}
				activity.finish();
			} else {//errorstate==2  登录 转向登陆界面
				startLoginForResult(315);
			}
			break;
		case R.id.load_layout:
			// Tapping the loading area retries only while no data has arrived.
			if(detail == null) {
				showLoading();
				reload();
			}
			break;
		case R.id.login_hint:
			startLoginForResult(315);
			break;
			//页面跳转控件的响应
		case R.id.pop_page:
			pagePopup.dismiss();//关闭弹出窗口选项
            listView.resetPageLoading();
			break;
		case R.id.page_cancle:
			pagePopup.dismiss();
            listView.resetPageLoading();
			break;
		case R.id.page_ok:
			// Checks the typed page against PageInfo before loading. "0" or empty is refused, the
			// current page is refused, and a number above totalPage is refused, each with the
			// list's page loading reset. With nowPage "3" and totalPage "10", "12" is out of
			// range, while "5" clears detail, sets currentPage to "5" and loads through
			// refreshHandler, which then builds a fresh list because detail is null.
			String pageNum = pageNumInput.getText().toString().trim();
			pagePopup.dismiss();
			
			if(detail.getPageinfo() != null) {
				String nowPage = detail.getPageinfo().getNowPage();
			    String totalPage = detail.getPageinfo().getTotalPage();
				if(pageNum.equals("0") || pageNum.equals("")) {
					showShortToast(R.string.input_greater_than_0page);
                    listView.resetPageLoading();
					return;
				}
				if(pageNum.equals(nowPage)) {
					showShortToast(R.string.already_current_page);
                    listView.resetPageLoading();
					return;
				}
				if(Integer.parseInt(pageNum) > Integer.parseInt(totalPage)) {
					showShortToast(R.string.over_page);
                    listView.resetPageLoading();
					return;
				}
				detail = null;
				currentPage = pageNum;
				listView.changePage(0, true);
				centerProgressBar.setVisibility(View.VISIBLE);
				if(ascending == true)
					loadPage(refreshHandler, ascending);
				else {
					loadPage(refreshHandler, ascending);
				}
			} else {
				showShortToast(R.string.page_error);
                listView.resetPageLoading();
			}
			break;
			
		// Tapping the title bar scrolls the list back to the top.
		case R.id.thread_detail_headerbar_layout:
		case R.id.thread_detail_headerbar_title_textView:
			listView.setSelection(0);
			break;
		case R.id.thread_detail_headerbar_back:
			// DESTROY makes sendHandler ignore any reply result that arrives after leaving. A
			// thread opened from a push returns to MainActivity rather than only closing.
			state = ConnState.DESTROY;
			hideReplyInput();
			if("push".equals(source)) {
				Intent bintent = new Intent(context,MainActivity.class);
				activity.startActivity(bintent);
				slideOutTransition(); 
			}
			activity.finish();
			break;
			
		case R.id.thread_detail_headerbar_menu_more:
			hideReplyInput();
			// The order of these five entries matches the indices handled in moreMenuListener.
			List<String> items = new ArrayList<String>();
			items.add("分享");
			items.add("收藏");
			items.add("跳页");
			items.add("路径");
			items.add("举报");
			PopupMenuUtil.showDropdown(context, v, items, moreMenuListener);
			break;
		case R.id.thread_detail_headerbar_floor:
			// Switches between all floors and loadAuthorReplies, starting again from page 1
			// through detailHandler. The floor button is selected while ascending is false. The
			// switch is blocked while a reply is sending and before any data exists.
			if(state == ConnState.BUSY) {
				showShortToast(R.string.replying_and_wait);
				return;
			}
			if(detail == null) {
				showShortToast(R.string.get_data_before);
			} else {
				currentPage = "1";
			    ascending = !ascending;
				if(ascending) {
					floorButton.setSelected(false);
					loadPage(detailHandler, ascending);
				} else {
					floorButton.setSelected(true);
					loadPage(detailHandler, ascending);
				}
				centerProgressBar.setVisibility(View.VISIBLE);
			}
			break;
			
		//底部 更多键 和 回复 、快速回复键
		case R.id.thread_detail_footer_bar_input_layout:
			moreActionLayout.setVisibility(View.GONE);
			showReplyInput();
			break;
			
		case R.id.thread_detail_footerbar_layout:
			moreActionLayout.setVisibility(View.GONE);
			showReplyInput();
			break;

		case R.id.thread_detail_footerbar_more_action: //详细回复-更多键
			// Shows or hides the extra panel. Showing it hides the keyboard, and hiding it brings
			// the keyboard back to the input.
			if(moreActionLayout.getVisibility() == View.VISIBLE) {
				moreActionLayout.setVisibility(View.GONE);
				KeyboardUtils.showKeyboard(activity, replyInput);
			} else {
				KeyboardUtils.hideKeyboard(context, v);
				moreActionLayout.setVisibility(View.VISIBLE);
			}
			break;
			//回复
		case R.id.thread_detail_footerbar_reply:
			// An empty input only shows the hint toast from getReplyText. With no login token,
			// login opens with request 315 instead of sending. More than one entry in the picture
			// map keeps the panel visible.
			String msg = getReplyText();
			if(msg == null || "".equals(msg))
				return;
			hideReplyInput();
			if(imageManager.getPicsMap().size() > 1)
				moreActionLayout.setVisibility(View.VISIBLE);
			if("".equals(AppPrefs.getToken(context))) {
				startLoginForResult(315);
			} else {
				sendReply();
			}
			break;
			
		//回复框激活
		case R.id.thread_detail_footerbar_reply_input_text:
			moreActionLayout.setVisibility(View.GONE);
			showReplyInput();
			break;
			//语音
		case R.id.thread_detail_footerbar_reply_voice:
			// voiceRecorder is null on 64-bit CPUs, where this button is hidden.
			voiceRecorder.showPopup(rootView);
			hideReplyInput();
			break;
			//详细回复-位置
		case R.id.thread_detail_footer_more_location_tv:
			// Request 600 returns an address and a delete flag, which onActivityResult applies.
			Intent addressIntent = new Intent(context, LocationActivity.class);
			activity.startActivityForResult(addressIntent, 600);
			slideInTransition();
			break;
			
		//菜单项的响应
		case R.id.thread_page_to:
			// Jump to page from the text menu. An empty totalPage means the thread has only one
			// page.
			menuPopup.dismiss();
			if(detail == null || "".equals(detail.toString())) {
				showShortToast(R.string.get_data_before);
				return;
			}
			String total = detail.getPageinfo().getTotalPage();
			if("".equals(total)) {
				showShortToast(R.string.current_only_1page);
                listView.resetPageLoading();
				return;
			}
			showPageJumpDialog();
			break;
			
		case R.id.thread_track:
			if(detail != null)
				showTrack(detail.getNavigation());
			break;
		case R.id.thread_track_contain:
			// A tap on the path list closes it along with the text menu.
			if(trackPopup != null && trackPopup.isShowing())
				trackPopup.dismiss();
			if(menuPopup != null && menuPopup.isShowing())
				menuPopup.dismiss();
			break;
			
		case R.id.title_image:
			// The text menu opens only once at least one post is loaded.
			if(detail != null) {
				ArrayList<ThreadDetailBean> l = detail.getForummsginfo();
				if(l != null) {
					if(l.size() >= 1) {
						showTextMenu();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Enables and focuses the reply input and opens the keyboard, closing the panel so the two
	 * never show together.
	 */
	private void showReplyInput() {
		replyInput.setEnabled(true);
		replyInput.setFocusable(true);
		replyInput.requestFocus();
		moreActionLayout.setVisibility(View.GONE);
		KeyboardUtils.showKeyboard(context, replyInput);
	}
	
	/**
	 * Request codes: 202 and 315 are logins and trigger reload, with 315 also hiding the login
	 * hint. 318 redraws the adapter, and 600 is the location picker. Every result, matched or not,
	 * is also passed to imageManager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 202) {
			reload();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 315) {
			textRight.setVisibility(View.GONE);
			reload();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 318) {
			adapter.notifyDataSetChanged();
		} else if(resultCode == Activity.RESULT_OK
				&& requestCode == 600) {
			String adress = data.getStringExtra("adress");
			// The picker's delete flag wins over the address. True clears the location, and false
			// sets it unless the address is empty.
			noLocation = data.getBooleanExtra("delete", false);
			if(noLocation == true)
				setLocation("");
			else {
				if(!"".equals(adress))
					setLocation(adress);
			}
		}
		imageManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * After a reply, jumps to the last page so the new post is visible: currentPage becomes
	 * totalPage, for example "7". scrollToBottom then makes detailHandler select the end of the
	 * list. Clearing adapter makes detailHandler build a new one when the page arrives.
	 */
	private void refreshAfterReply() {
		scrollToBottom = true;
		if(detail != null) {
			currentPage = detail.getPageinfo().getTotalPage();
			reload();
			adapter = null;
			System.gc();
		}
	}
	
	/**
	 * Shares the thread title and the first post's URL. Callers check detail first.
	 */
	private void share() {
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.putExtra("shareTitle", title);
		intent.putExtra("shareUrl", detail.getForummsginfo().get(0).getUrls());
		
		activity.startActivity(intent); 
	}
	
	private EditText pageNumInput;
	private PopupWindow pagePopup;
	private TextView clickToRefresh;
	private TextView clickToRefreshText;
	
	/**
	 * Builds a full-screen page jump popup showing the current and total pages. Clicks on its
	 * content area, cancel and OK come back to onClick as pop_page, page_cancle and page_ok, and
	 * page_ok reads pageNumInput.
	 */
	private void showPageJumpDialog() {
		View popLayout = LayoutInflater.from(context).inflate(
				R.layout.pop_page_jump, null);
		LinearLayout contentlayout = (LinearLayout)popLayout.
				findViewById(R.id.pop_page);
		
		pageNumInput = (EditText)contentlayout.findViewById(R.id.page_num);
		
		TextView showPageNum = (TextView)contentlayout.findViewById(R.id.show_page_num);
		TextView cancle = (TextView)contentlayout.findViewById(R.id.page_cancle);
		TextView ok = (TextView)contentlayout.findViewById(R.id.page_ok);
		
		if(detail.getPageinfo() != null) {
			String nowPage = detail.getPageinfo().getNowPage();
			String totalPage = detail.getPageinfo().getTotalPage();
			int tp = Integer.parseInt(totalPage);
			showPageNum.setText(Integer.parseInt(nowPage) + "/" + tp + "页");
		} else {
			showShortToast(R.string.page_error);
		}
		pagePopup = new PopupWindow(popLayout,
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The BitmapDrawable background lets the popup close on outside touches and the back key.
		pagePopup.setBackgroundDrawable(new BitmapDrawable());
		pagePopup.showAtLocation((View) activity.findViewById(R.id.thread_detail_headerbar_layout), 
				Gravity.LEFT | Gravity.TOP, 0, 0); 
		pagePopup.setAnimationStyle(R.style.PoppupAlphaAnimation);
		pagePopup.update();
		
		contentlayout.setOnClickListener(this);
		cancle.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	
	/**
	 * Handles the header menu by index: 0 share, 1 favorite, 2 page jump, 3 path, 4 report. All of
	 * them need loaded data. Favorite and report also need a login token, and without one login
	 * opens with request 315.
	 */
	PopupMenuUtil.OnMenuItemSelectedListener moreMenuListener = 
			new PopupMenuUtil.OnMenuItemSelectedListener() {
		public void onItemSelected(int p) {
			if(detail == null) {
				showShortToast(R.string.get_data_before);
				return;
			}
			switch(p) {
			case 0:
				share();
				break;
			case 1:
				if("".equals(AppPrefs.getToken(context))) {
					startLoginForResult(315);
					return;
				}
				collect();
				break;
			case 2:
				// A missing PageInfo still opens the dialog, which then shows a page error toast.
				if(detail.getPageinfo() != null && "".equals(detail.getPageinfo().getTotalPage())) {
					showShortToast(R.string.current_only_1page);
					return;
				}
				showPageJumpDialog();
				break;
			case 3:
				if(detail != null) {
					List<String> nav = detail.getNavigation();
					showTrack(nav);
				}
				break;
			case 4:
				if("".equals(AppPrefs.getToken(context))) {
					startLoginForResult(315);
					return;
				}
				ReportManager reportor = new ReportManager();
				// Report results come back through replyHandler.
				reportor.report(replyHandler, context, threadId, "");
				break;
			default:
				break;
			}
		}
	};
	
	public void collect() {
		// Favorites the thread only if at least one post is loaded. Outcomes arrive in
		// collectHandler.
		if(detail != null && detail.getForummsginfo() != null
				&& detail.getForummsginfo().size() >= 1) {
			FavoriteManager favor = FavoriteManager.getInstance();
			favor.setContext(context);
			favor.favThread(collectHandler, threadId);
		} else {
			showShortToast(R.string.get_data_before);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 2 acts as a page-up tap. Every other position is ignored.
		switch(position) {
		case 2:
			listView.clickPageUp();
			break;
		default:
			break;
		}
	}
	
	//隐藏软键盘 弹出框关闭
	boolean keyboardShown = false;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On each ACTION_DOWN, closes the panel and the keyboard. The keyboardShown flag lets the
		// reply target outlive the touch that hides the keyboard: that first touch only hides it
		// and sets the flag, and the next touch resets the hint and clears replyTarget. Returns
		// false so the touched view still handles the event.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(keyboardShown) {
				replyInput.setHint("快速回复");
				replyTarget = null;
				keyboardShown = false;
			}
			if(moreActionLayout.getVisibility() == View.VISIBLE)
				moreActionLayout.setVisibility(View.GONE);
			if(KeyboardUtils.isKeyboardShown(activity)) {
				KeyboardUtils.hideKeyboard(context, rootView);
				keyboardShown = true;
			} else {
				replyInput.setHint("快速回复");
				replyTarget = null;
			}
		}
		return false;
	}
	
	public void showPageInfo(boolean flag) {
		// Passes the current and total page numbers to the list. flag adds a toast naming the
		// page.
		if(detail.getPageinfo() != null) {
			String nowPage = detail.getPageinfo().getNowPage();
			if(flag == true)
				showShortToast("第 "+ nowPage + " 页");
			listView.updatePageInfo(nowPage, detail.getPageinfo().getTotalPage());
		} else {
			showShortToast(R.string.page_error);
		}
	}
	
	private void updatePageTip() {
		// The page tip header is hidden on page 1 and shown on every other page.
		if(detail != null) {
			String nowPage = detail.getPageinfo().getNowPage();
			if("1".equals(nowPage))
				pageTipView.setVisibility(View.GONE);
			else {
				pageTipView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 综合菜单
	 */
	private void showTextMenu() {
		
		// Builds the text menu with font size choices, page jump and path entries. The saved font
		// size is highlighted before the menu shows under the title bar.
		View mLayout = inflater.inflate(R.layout.thread_inside_pop_window, null);
		
		// 每个控制单元都是LinearLayout
		textSizeSmall = (LinearLayout)mLayout.
				findViewById(R.id.text_size_small);
		textSizeMid = (LinearLayout)mLayout.
				findViewById(R.id.text_size_mid);
		textSizeBig = (LinearLayout)mLayout.
				findViewById(R.id.text_size_big);
		mLayout.findViewById(R.id.thread_page_to).
				setOnClickListener(this);
		mLayout.findViewById(R.id.thread_track).
				setOnClickListener(this);
		
		//根据设置的字体大小，设置菜单中对应的按钮
		String fontSize = AppPrefs.getTxSize(context);
		applyTextSize(fontSize);
		
		textSizeSmall.setOnClickListener(this);
		textSizeMid.setOnClickListener(this);
		textSizeBig.setOnClickListener(this);
		
		menuPopup = new PopupWindow(mLayout, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.showAtLocation((View) activity.findViewById(R.id.titlebar), 
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		menuPopup.update();
	}
	
	private void applyTextSize(String fontSize) {
		Resources r = context.getResources();
		// "" or "m" highlights the middle choice, "l" the small one and "h" the big one, and the
		// highlighted choice is made non-clickable. Any other value leaves backgrounds and
		// clickability as inflated.
		if("".equals(fontSize) || "m".equals(fontSize)) {
			textSizeMid.setBackgroundColor(r.getColor(R.color.plate_popwin_select_on));
			textSizeSmall.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			textSizeBig.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			
			textSizeMid.setClickable(false);
			textSizeSmall.setClickable(true);
			textSizeBig.setClickable(true);
		} else if("l".equals(fontSize)) {
			textSizeMid.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			textSizeSmall.setBackgroundColor(r.getColor(R.color.plate_popwin_select_on));
			textSizeBig.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			
			textSizeMid.setClickable(true);
			textSizeSmall.setClickable(false);
			textSizeBig.setClickable(true);
		} else if("h".equals(fontSize)) {
			textSizeMid.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			textSizeSmall.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			textSizeBig.setBackgroundColor(r.getColor(R.color.plate_popwin_select_on));
			
			textSizeMid.setClickable(true);
			textSizeSmall.setClickable(true);
			textSizeBig.setClickable(false);
		}
	}
	
	//展示路径
	private void showTrack(List<String> list) {
		// Adds one styled TextView per navigation entry, in list order. The list shows at the top
		// right, offset down by thread_track_margin_top.
		View mLayout = inflater.inflate(R.layout.thread_track_list, null);
		LinearLayout container = (LinearLayout)mLayout.findViewById(R.id.thread_track_contain);
		container.setOnClickListener(this);
		for(int i=0; i< list.size(); i++) {
			TextView temp = createTrackItem();
			temp.setText(list.get(i));
			container.addView(temp);
		}
		trackPopup = new PopupWindow(mLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		trackPopup.setBackgroundDrawable(new BitmapDrawable());
		trackPopup.showAtLocation(
				(View) activity.findViewById(R.id.thread_detail_headerbar_layout), 
				Gravity.RIGHT|Gravity.TOP, 
				0,
				(int)(context.getResources()).
					getDimension(R.dimen.thread_track_margin_top));
		trackPopup.update();
	}
	
	/**
	 * setPadding takes pixels, and setTextSize(14) is in scaled pixels. A single line with marquee
	 * ellipsis keeps long names on one row.
	 */
	private TextView createTrackItem() {
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setPadding(8, 8, 8, 8);
		view.setTextSize(14);
		view.setLines(1);
		view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		view.setTextColor(Color.WHITE);
		view.setBackgroundResource(R.drawable.thread_path_bg);
		return view;
	}
	
	@Override
	public void onThreadPushed(String threadId, String title) {
		// Switches to a pushed thread. reset sets currentPage to "1", so load fetches the first
		// page with an empty source, and back then only closes the screen.
		reset();
		headerTitle.setText(title);
		load(threadId, currentPage, "", "推送帖", title);
		detail = null;
	}
	
	//回复 
	private void sendReply() {
		// Sends the input text with replyTarget, the chosen pictures and the location.
		state = ConnState.BUSY;
		ReplyManager reply = ReplyManager.getInstance();
		reply.setContext(context);
		// A second send while one is in flight posts message 1, which only shows the sending
		// overlay and does not start another request. replying is cleared by sendHandler
		// results 2, 3, 4, 5, 6, 7 and 9.
		if(replying == true) {
			sendHandler.sendEmptyMessage(1);
		} else {
			String msg = getReplyText();
			if(msg == null || "".equals(msg))
				return;
			else {
				replying = true;
				state = ConnState.BUSY;
				// The location text counts as absent when it is the default placeholder, empty or
				// the literal "null".
				String location = locationText.getText().toString();
				if("插入位置".equals(location) || "".equals(location)
						|| "null".equals(location))
					location = null;
				reply.replyThread(sendHandler, replyTarget, threadId, 
						msg, imageManager, imageManager.getPicsMap(), location);
			}
		}
	}
	
	private String getReplyText() {
		// Returns the raw input even when it is empty, after a hint toast. Callers check for empty
		// themselves.
		String text = replyInput.getText().toString();
		if(text == null || "".equals(text)) {
			showShortToast(R.string.message_hint);
		}
		return text;
	}
		
		//收藏过程中，处理各种可能的结果
		private Handler collectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					showShortToast(R.string.saving);
					break;
				case 2:
					showProgressDialog();
					break;
				case 4:
					String nickname = (String)msg.obj;
					showShortToast(nickname);
					break;
				case 5://收藏失败
					showShortToast(R.string.collect_error);
					break;
				case 6:
					showShortToast(R.string.collect_error);
					break;
				case 7:
					String info = (String)msg.obj;
					showShortToast(info);
					break;
				case 16://未登录,收藏失败，去登陆页面
					showShortToast(R.string.login_tip);
					startLoginForResult(315);
					break;
				default:
					break;
				}
			}
			
		};
		/**
		 * Report outcomes, using the same code scheme as collectHandler, except that 1 and 5 toast
		 * sending and success.
		 */
		private Handler replyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					showShortToast(R.string.send_ing);
					break;
				case 2:
					showProgressDialog();
					break;
				case 4:
					String nickname = (String)msg.obj;
					showShortToast(nickname);
					break;
				case 5:
					showShortToast(R.string.send_success);
					break;
				case 6:
					showShortToast(R.string.collect_error);
					break;
				case 7:
					String info = (String)msg.obj;
					showShortToast(info);
					break;
				case 16:
					showShortToast(R.string.login_tip);
					startLoginForResult(315);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Results of load, reload, the floor toggle and refreshAfterReply. Codes 2, 5 and 7 show
		 * the tap-to-retry view with errorState 0 when nothing is loaded, and otherwise only a
		 * toast. 6 toasts obj, and 4 delivers the page.
		 */
		private Handler detailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(requestId != msg.arg1)
					return;
				switch(msg.what) {
				case 1:
					showLoading();
					break;
				//详细帖子页,未获得数据
				case 2:
					hideLoading();
					if(detail == null) {
						clickToRefresh.setVisibility(View.VISIBLE);
						clickToRefreshText.setVisibility(View.VISIBLE);
						clickToRefresh.setText(R.string.no_data_and_click);
						clickToRefreshText.setText(R.string.load_empty_data);
						errorState = 0;
					} else {
						showShortToast(R.string.no_data);
					}
					centerProgressBar.setVisibility(View.GONE);
					break;
				case 5:
					centerProgressBar.setVisibility(View.GONE);
					hideLoading();
					if(detail == null) {
						clickToRefresh.setVisibility(View.VISIBLE);
						clickToRefreshText.setVisibility(View.VISIBLE);
						clickToRefresh.setText(R.string.no_data_and_click);
						clickToRefreshText.setText(R.string.load_error_tv);
						errorState = 0;
					} else {
						showShortToast(R.string.no_net_and_check);
					}
					break;
				case 7:
					hideLoading();
					centerProgressBar.setVisibility(View.GONE);
					if(detail == null) {
						clickToRefresh.setVisibility(View.VISIBLE);
						clickToRefreshText.setVisibility(View.VISIBLE);
						clickToRefresh.setText(R.string.no_data_and_click);
						clickToRefreshText.setText(R.string.load_error_tv);
						errorState = 0;
					} else {
						showShortToast(R.string.no_net_and_check);
					}
					break;
				case 6:
					hideLoading();
					String info = (String)msg.obj;
					showShortToast(info);
					centerProgressBar.setVisibility(View.GONE);
					break;
					//适配器
				case 4:
					centerProgressBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					detail = (PostDetialListBean)msg.obj;
					if(detail != null ) { //如果获得帖子信息
						// On the first successful load, the first post's title is read into title
						// for the header.
						if(firstLoad) {
							title = detail.getForummsginfo().get(0).getTitle();
							if(title != null && !"".equals(title))
								title = title;
							firstLoad = false;
						}
						hideLoading();
						//分页号
						currentPage = detail.getPageinfo().getNowPage(); 
						// The adapter is created once and bound to the header with title, or with
						// the bean's own title when title is empty. Later pages replace its data
						// through setData.
						if(adapter == null)
						{
							adapter = new PostDetailAdapter(context, detail, 
									listView, replyClickListener, ThreadDetailFragment.this,
									videoPlayer,videoLayout,hideVideoView);
						
							listView.setAdapter(adapter);
							if(title != null && !"".equals(title))
								adapter.bindAdHeader(headerView, title, this);
							else {
								adapter.bindAdHeader(headerView, detail.getTitle(), this);
							}
						} else {//非空
							adapter.setData(detail);
						}
						// Selecting adapter.getCount() moves to the end of the list after a reply.
						if(scrollToBottom) { 
							listView.setSelection(adapter.getCount());
							scrollToBottom = false;
						}
						showPageInfo(false);
					}
					break;
					default:
						break;
				}
			}
		};
		
		
		
		/**
		 * Pull-to-refresh loads the previous page through pageHandler, so currentPage "4" becomes
		 * "3". On page 1 it only toasts and ends the refresh. detail is cleared after the request
		 * starts, and pageHandler sets it again when the page arrives.
		 */
		private ThreadDetailListView.RefreshListener prevPageListener = 
				new ThreadDetailListView.RefreshListener() {
			@Override
			public void onRefresh() {
				if(detail != null) {
					if("1".equals(detail.getPageinfo().getNowPage())) {
						showShortToast(R.string.already_page_1);
						listView.onRefreshComplete();
						return;
					} else {
						int next = Integer.parseInt(currentPage) - 1;
						currentPage = "" + next;
						if(ascending)
							loadPage(pageHandler, ascending);
						else
							loadPage(pageHandler, ascending);
						detail = null;
					}
				}
			}
		};
		
		/**
		 * Ends pull-to-refresh on every outcome it handles. On 4 the new page replaces the
		 * adapter's data, and a toast names the page.
		 */
		private Handler pageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 2:
					listView.onRefreshComplete();
					break;
				case 5:
					listView.onRefreshComplete();
					break;
				case 4:
					detail  = (PostDetialListBean)msg.obj;
					if(adapter == null) {
						adapter = new PostDetailAdapter(context, detail, 
								listView, replyClickListener, ThreadDetailFragment.this,
								videoPlayer,videoLayout,hideVideoView);
						
						listView.setAdapter(adapter);
						if(title != null && !"".equals(title))
							adapter.bindAdHeader(headerView, title, this);
						else {
							adapter.bindAdHeader(headerView, detail.getTitle(), this);
						}
					} else {
						adapter.setData(detail);
					}
					showPageInfo(true);
					updatePageTip();
					
					listView.onRefreshComplete();
					break;
				case 6:
					String info = (String)msg.obj;
					showShortToast(info);
					listView.onRefreshComplete();
					break;
					default:
						break;
				}
			}
		};
		
		
		/**
		 * Results of page up, page down, page jump and the fallback load in hasPageInfo. Each
		 * handled outcome sets state to FREE and hides the center spinner.
		 */
		private Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 2:
					state = ConnState.FREE;
					listView.resetLoadingFlag();
					centerProgressBar.setVisibility(View.GONE);
					break;
				case 4:
					//目前为每次上拉加载都追加到适配器最后面的列表中
					state = ConnState.FREE;
					PostDetialListBean l = (PostDetialListBean)msg.obj;//获取刷新下来的对象列表
					// When detail is still set, as after page down, the new page's posts, images
					// and PageInfo are appended to it, so the list grows. Page up and page jump
					// clear detail first, so their page replaces the list through a new adapter.
					if(detail != null) {
						detail.getForummsginfo().addAll(l.getForummsginfo());
						detail.getImgList().getImgList().addAll(l.getImgList().getImgList());
						detail.setPageinfo(l.getPageinfo());
						adapter.setData(detail);
					} else {
						detail = l;
						adapter = new PostDetailAdapter(context, detail, 
								listView, replyClickListener, ThreadDetailFragment.this,
								videoPlayer,videoLayout,hideVideoView);
						
						listView.setAdapter(adapter);
						if(title != null && !"".equals(title))
							adapter.bindAdHeader(headerView, title, this);
						else {
							adapter.bindAdHeader(headerView, detail.getTitle(), this);
						}
					}
					if(scrollToBottom) {
						listView.setSelection(adapter.getCount());
						scrollToBottom = false;
					}
					centerProgressBar.setVisibility(View.GONE);
					showPageInfo(true);
					updatePageTip();
					listView.resetPageLoading();

					break;
				case 5:
					state = ConnState.FREE;
					listView.resetLoadingFlag();
					centerProgressBar.setVisibility(View.GONE);
					break;
				// 4103 carries an error text in obj.
				case 4103:
					state = ConnState.FREE;
					centerProgressBar.setVisibility(View.GONE);
					String error = (String)msg.obj;
					listView.resetPageLoading();
					showShortToast(error);
					break;
				default:
					break;
				}
			}
		};
		private ThreadDetailListView.PageNavigationListener pageNavListener = 
			new ThreadDetailListView.PageNavigationListener() {
			private PageInfo pageInfo;
			
			// With no data yet, reloads currentPage in all-floors mode and refuses the paging
			// request. With data, keeps its PageInfo for the caller and refuses only when that is
			// missing.
			public boolean hasPageInfo() {
				if(detail == null) {
					loadPage(refreshHandler, true);
					listView.resetPageLoading();
					return false;
				} else
					pageInfo = detail.getPageinfo();
				if(pageInfo != null) {
					return true;
				} else {
					showShortToast(R.string.page_error);
					listView.resetPageLoading();
					return false;
				}
			}
			
			@Override
			public void onPageUp() {
				if(!hasPageInfo())
					return;
				// Compares the string currentPage with "1". Otherwise steps back one page, so "5"
				// becomes "4", and clears detail so refreshHandler replaces the list.
				if("1".equals(currentPage)) {
					showShortToast(R.string.already_page_1);
                    listView.resetPageLoading();
				} else {
					int next = Integer.parseInt(currentPage) - 1;
					currentPage = "" + next;
					if(ascending) {
						loadPage(refreshHandler, true);
						
					} else {
						loadPage(refreshHandler, false);
					}
					detail = null;
					listView.changePage(0, true);
					centerProgressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageDown() {
				if(!hasPageInfo()) {
					return;
				}
				// The last page is found by string equality with totalPage, such as "3" and "3".
				// Otherwise steps forward one page and keeps detail, so refreshHandler appends the
				// new page.
				if(currentPage.equals(pageInfo.getTotalPage())) {
					showShortToast(R.string.no_next_page);
                    listView.resetPageLoading();
				} else {
					int next = Integer.parseInt(currentPage) + 1;
					currentPage = "" + next;
					if(ascending) {
						loadPage(refreshHandler, true);
					} else {
						loadPage(refreshHandler, false);
					}
					listView.changePage(0, true);
					centerProgressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageNumberClick() {
				if(!hasPageInfo())
					return;
				// An empty totalPage means a single page, so no jump dialog opens.
				if("".equals(pageInfo.getTotalPage())) {
					showShortToast(R.string.current_only_1page);
                    listView.resetPageLoading();
				} else {
					showPageJumpDialog();
				}
			}
		};
		
		/**
		 * Closes the keyboard and the panel as soon as the user starts dragging a list.
		 */
		private AbsListView.OnScrollListener scrollListener 
				= new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					KeyboardUtils.hideKeyboard(context, rootView);
					moreActionLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
		
		//处理回复
		private ReplyClickListener replyClickListener = new ReplyClickListener() {
			@Override
			public void onReplyClick(ThreadDetailBean srcBean, String title) {
				if(state == ConnState.BUSY) {
					showShortToast(R.string.replying_and_wait);
					return;
				}
				// Replying to a post puts its title in the hint and keeps srcBean as the target
				// until a touch outside or a sent reply clears it.
				replyInput.setHint(title);
				moreActionLayout.setVisibility(View.GONE);
				replyTarget = srcBean;
				showReplyInput();
			}
		};
		
		/**
		 * Outcomes of replyThread. 1 shows the sending overlay. 4 is success, which clears the
		 * input and target and reloads the last page. 5 and 9 toast obj when present, and 16 opens
		 * login with request 315.
		 */
		protected Handler sendHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(state == ConnState.DESTROY) 
					return;
				switch(msg.what) {
				case 1:
					sendingLayout.setVisibility(View.VISIBLE);
					break;
				case 4:
					// Results 4, 5, 2, 3, 6, 7 and 9 end the send and set state back to FREE, which
					// unblocks the floor toggle and reply targeting.
					state = ConnState.FREE;
					sendingLayout.setVisibility(View.GONE);
					replying = false;
					showShortToast(R.string.send_success);
					refreshAfterReply();
					hideReplyInput();
					imageManager.refresh();
					replyInput.setText("");
					replyInput.setHint("快速回复");
					replyTarget = null;
					break;
				case 5:
					state = ConnState.FREE;
					sendingLayout.setVisibility(View.GONE);
					replying = false;
					String msgEmpty = (String)msg.obj;
					// A message in obj takes priority over the generic failure text.
					if (msgEmpty != null && !"".equals(msgEmpty)) {
						showShortToast(msgEmpty);
					} else 
						showShortToast(R.string.send_fail);
					break;
				case 2:
					state = ConnState.FREE;
					replying = false;
					showShortToast(R.string.send_fail);
					sendingLayout.setVisibility(View.GONE);
					break;
				case 3:
					state = ConnState.FREE;
					replying = false;
					sendingLayout.setVisibility(View.GONE);
					break;
				case 6:
					state = ConnState.FREE;
					replying = false;
					sendingLayout.setVisibility(View.GONE);
					showShortToast(R.string.no_net_and_check);
					break;
				case 7:
					state = ConnState.FREE;
					replying = false;
					sendingLayout.setVisibility(View.GONE);
					showShortToast(R.string.send_fail);
					break;
				case 9:
					state = ConnState.FREE;
					sendingLayout.setVisibility(View.GONE);
					replying = false;
					String toastText = (String)msg.obj;
					if(toastText != null && !"".equals(toastText)) {
						showShortToast(toastText);
					}
					break;
				case 16:
					showShortToast(R.string.login_tip);
					startLoginForResult(315);
					break;
				}
			}
		};
		
		/**
		 * Keeps the reply button enabled only while the input holds text, and on API 11 and above
		 * the alpha follows the same rule.
		 */
		private TextWatcher replyWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				String ps = s.toString();
				if(ps == null || ps.length() == 0) {
					replyButton.setEnabled(false);
					if(android.os.Build.VERSION.SDK_INT >= 11) { //for higher android OS
						replyButton.setAlpha(0.5f);
					}
				}
				else {
					replyButton.setEnabled(true);
					if(android.os.Build.VERSION.SDK_INT >= 11) { //for higher android OS
						replyButton.setAlpha(1.0f);
					}
				}				
			}
		};
		
		private void setLocation(CharSequence locationName) {
			// Null or empty shows the location prompt hint instead of text. The underline flag is
			// set either way.
			if(locationName!=null && !"".equals(locationName)) {
				locationText.setText(locationName);
			} else {
				locationText.setText("");
				locationText.setHint(R.string.please_input_location);
			}
			locationText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		/**
		 * Cleared after the first successful detailHandler load, so the title is read only once.
		 */
		private boolean firstLoad = true;
		/**
		 * Receives fixes from locationHelper, which setup starts only when the location setting is
		 * "yes".
		 */
		class LocationReceiver implements BDLocationListener {
			private LocationReceiver() {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix or a null address only shows an error toast and keeps listening.
				if (location == null)
					Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				else {
					String text = location.getAddrStr();    //获取地址信息
	            	if(text == null) {
	            		Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
	            	} else {
	            		// Removes literal "null" substrings from the address before trimming.
	            		// After the first usable address the helper is stopped, so one fix is
	            		// enough.
	            		if(text.contains("null"))
							text = text.replace("null", "").trim();
						else
							text = text.trim();
	            		setLocation(text);	            		
	            		locationHelper.stop();
	            	}
				}
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		}
		
}
