/*
 * Shows a pull-to-refresh screen with two collapsible sections, one for thread reply messages and
 * one for system messages, each filled by its own NoticeLoader request. reload resets both page
 * values and the shared loadCount, then fires both requests. Each request's Handler calls
 * finishLoading once for every result other than the loading signal, so ending the pull, revealing
 * the sections and showing errors wait until loadCount reaches 2. Loaded data is kept in
 * myThreadsMsg and systemMsgs and turned into rows only when the user expands a section. Row
 * clicks open detail screens through the inner listener classes, and avatar taps open a user
 * profile.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.NoticeActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.MyThreadMsgBean;
import com.torvivex.client.bean.MyThreadsMsgBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;
import com.torvivex.client.pulltorefresh.PullDownScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for both section headers and the retry text, and as the refresh
 * listener of the pull-down view.
 */
public class MyMessageFragment extends BaseView implements PullDownScrollView.OnRefreshListener{

	// 加载个人消息，与系统消息
	private NoticeLoader messageLoader = null;
	/**
	 * Draws avatar bitmaps onto row image views, both for bitmaps the loader returns at once and
	 * for those passed later to the load callbacks.
	 */
	private BitmapCache imageCache = new LruBitmapCache(500);
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	private LayoutInflater inflater;
	View rootView = null;
	// 标准消息区域、系统消息区域
	private LinearLayout postMessageLayout = null;
	private LinearLayout systemMessageLayout = null;
	// 有新消息的状态显示
	ImageView postHasMsgImage = null;
	ImageView systemHasMsgImage = null;
	// 展开/收缩状态显示
	ImageView postExpandImage = null;
	ImageView systemExpandImage = null;
	// 标准消息标题
	TextView postTitleView = null;
	// 系统消息标题
	TextView systemTitleView = null;
	// 标准消息列表
	private LinearLayout postMessageList = null;
	// 系统消息列表
	private LinearLayout systemMessageList = null;
	// 标准消息数据
	private MyThreadsMsgBean myThreadsMsg = null;
	// 系统消息数据
	private SystemMsgsBean systemMsgs = null;
	// 刷新控件
	private PullDownScrollView pullRefreshView = null;
	// 个人消息、系统消息加载计数器
	private int loadCount = 0;
	// 主题消息与系统消息页码
	private String threadPage = "1";
	/**
	 * Both page values are overwritten by getNowPage of each successful response and reset to "1"
	 * by reload; the load methods send them with each request.
	 */
	private String systemPage = "1";
	// 是否下拉中
	private boolean refreshing = false;
	// 主题消息控制句柄
	private Handler threadHandler = new Handler(){

		// Receives the thread-message request results. Every case except 1 and default calls
		// finishLoading exactly once, which is what lets loadCount count finished requests; case 6
		// carries its error text in msg.obj.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:{// 加载中
				// During a pull refresh the pull view shows its own indicator, so the progress bar
				// stays hidden.
				if(!refreshing){
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 2:{
				finishLoading();
				showErrorResource(R.string.not_reply_message_error);
				break;
			}
			case 6:{
				finishLoading();
				//显示错误
				String message = (String) msg.obj;
				showErrorText(message);
				break;
			}
			case 7:{
				finishLoading();
				//显示错误
				showErrorResource(R.string.not_reply_message_error);
				break;
			}
			case 16:{// 未登录
				finishLoading();
				showErrorResource(R.string.login_tip);
				break;
			}
			case 8:{// 暂无消息
				finishLoading();
				showErrorResource(R.string.not_reply_message_yet);
				break;
			}
			case 4:{// 加载完成
				progressBar.setVisibility(View.GONE);
				// The result is stored before finishLoading so that, when this is the second
				// finished request, finishLoading sees non-null data and reveals the sections.
				myThreadsMsg = (MyThreadsMsgBean) (msg.obj);
				threadPage = myThreadsMsg.getNowPage();
				finishLoading();
				break;
			}
			case 5:{// 网络不可用
				finishLoading();
				showErrorResource(R.string.no_net_and_check);
				break;
			}
			default:
			}
		}
	};
	
	// 系统消息控制句柄
	private Handler systemHandler = new Handler(){

		// Same protocol as threadHandler for the system-message request, with system-message error
		// texts and storage into systemMsgs and systemPage.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:{// 加载中
				if(!refreshing){
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 2:{
				finishLoading();
				showErrorResource(R.string.not_system_message_error);
				break;
			}
			case 6:{
				finishLoading();
				//显示错误
				String message = (String) msg.obj;
				showErrorText(message);
				break;
			}
			case 7:{
				finishLoading();
				//显示错误
				showErrorResource(R.string.not_system_message_error);
				break;
			}
			case 16:{// 未登录
				finishLoading();
				showErrorResource(R.string.login_tip);
				break;
			}
			case 8:{// 暂无消息
				finishLoading();
				showErrorResource(R.string.not_system_message_yet);
				break;
			}
			case 4:{// 加载完成
				progressBar.setVisibility(View.GONE);
				systemMsgs = (SystemMsgsBean)(msg.obj);
				systemPage = systemMsgs.getNowPage();
				finishLoading();
				break;
			}
			case 5:{// 网络不可用
				finishLoading();
				showErrorResource(R.string.no_net_and_check);
				break;
			}
			default:
			}
		}
	};
	private TextView clickToRefresh;
	private TextView clickToRefreshText;

	/**
	 * Looks up the screen's views in rootView and wires the listeners, with both new-message
	 * indicators hidden at the start. No data is requested here; reload or a pull starts loading.
	 */
	public MyMessageFragment(Context context, View rootView){
		super.attach(context);
		
		// Built from this.context, so it follows the attach call above.
		inflater = LayoutInflater.from(this.context);
		this.rootView = rootView;
		// pullRefreshView
		pullRefreshView = (PullDownScrollView) this.rootView.findViewById(R.id.my_message_pulltorefresh_view);
		pullRefreshView.setOnRefreshListener(this);
		pullRefreshView.setPullDownStyle(new PullDownStyle(context));
		// 标准消息区域
		postMessageLayout = (LinearLayout) this.rootView.findViewById(R.id.mymessage_post_message_layout);
		postMessageLayout.setOnClickListener(this);
		// 系统消息区域
		systemMessageLayout = (LinearLayout) this.rootView.findViewById(R.id.mymessage_system_message_layout);
		systemMessageLayout.setOnClickListener(this);
		
		// 标准消息有新消息显示的imageview
		postHasMsgImage = (ImageView) this.rootView.findViewById(R.id.post_message_has_msg_imageview);
		postHasMsgImage.setVisibility(View.GONE);
		// 系统消息有新消息显示的imageview
		systemHasMsgImage = (ImageView) this.rootView.findViewById(R.id.system_message_has_msg_imageView);
		systemHasMsgImage.setVisibility(View.GONE);
		// 标准消息展开/收缩的imageview
		postExpandImage = (ImageView) this.rootView.findViewById(R.id.post_message_exp_imageview);
		// 系统消息展开/收缩的imageview
		systemExpandImage = (ImageView) this.rootView.findViewById(R.id.system_message_exp_imageView);
		// 标准消息列表界面
		postMessageList = (LinearLayout) this.rootView.findViewById(R.id.mymessage_post_message_listView);
		// 系统消息列表界面
		systemMessageList = (LinearLayout) this.rootView.findViewById(R.id.mymessage_system_message_listView);
		// 标准消息标题
		postTitleView = (TextView) this.rootView.findViewById(R.id.post_message_title_textview);
		// 系统消息标题
		systemTitleView = (TextView) this.rootView.findViewById(R.id.system_message_title_textView);
		
		progressBar = (ProgressBar) this.rootView.findViewById(R.id.load_pb);
		clickToRefresh = (TextView) this.rootView.findViewById(R.id.click_to_refresh);
		clickToRefreshText = (TextView) this.rootView.findViewById(R.id.click_to_refresh_text);
		clickToRefresh.setOnClickListener(this);
	}
	/**
	 * Every click is ignored while a pull refresh runs, so a retry or a re-render cannot overlap
	 * the reload in progress.
	 */
	@Override
	public void onClick(View v) {
		if(refreshing){
			return;
		}
		switch(v.getId()){
			case R.id.click_to_refresh:{
				// The retry text is hidden before reloading; an error after both requests finish
				// shows it again.
				hideRefresh();
				reload();
				break;
			}
			// Collapsing only hides the list, while expanding rebuilds it from the latest
			// myThreadsMsg, so data that arrives while the section is open appears on the next
			// expand.
			case R.id.mymessage_post_message_layout:{
				// 控制展开/收缩状态（点击标准消息）
				if (postMessageList.getVisibility()==View.VISIBLE) {
					postMessageList.setVisibility(View.GONE);
					postExpandImage.setImageResource(R.drawable.common_ic_doc_down);
				} else {
					postMessageList.setVisibility(View.VISIBLE);
					postExpandImage.setImageResource(R.drawable.common_ic_doc_up);
					renderPostMessages();
				}
				break;
			}
			case R.id.mymessage_system_message_layout:{
				// 控制展开/收缩状态（点击系统消息）
				if (systemMessageList.getVisibility()==View.VISIBLE) {
					systemMessageList.setVisibility(View.GONE);
					systemExpandImage.setImageResource(R.drawable.common_ic_doc_down);
				} else {
					systemMessageList.setVisibility(View.VISIBLE);
					systemExpandImage.setImageResource(R.drawable.common_ic_doc_up);
					renderSystemMessages();
				}
				break;
			}
		}
	}
	
	private void hideRefresh(){
		clickToRefresh.setVisibility(View.GONE);
		clickToRefreshText.setVisibility(View.GONE);
	}

	// 显示错误信息
	private void showErrorText(String message) {
		// Every handler case calls finishLoading before this method, so loadCount < 2 means the
		// other request is still outstanding and this error is dropped. Example: the thread load
		// fails first (loadCount 1, nothing shown), then the system load succeeds (loadCount 2,
		// sections shown).
		if ( loadCount < 2) {
			return;
		}
		
		// With any data on screen the error is only a toast; with none, the retry text takes over
		// the view.
		if( myThreadsMsg != null || systemMsgs != null){
			showShortToast(message);
		}else{
			clickToRefresh.setVisibility(View.VISIBLE);
			clickToRefreshText.setVisibility(View.VISIBLE);
			if( null != message && !"".equals(message)){
				clickToRefreshText.setText(message);
			}else{
				clickToRefreshText.setText("");
			}
		}
		progressBar.setVisibility(View.GONE);
	}

	// 显示错误信息
	private void showErrorResource(int resourceId) {
		if ( loadCount < 2) {
			return;
		}
		
		// Same rule as showErrorText, with the text taken from a string resource.
		if( myThreadsMsg != null || systemMsgs != null){
			showShortToast(resourceId);
		}else{
			clickToRefresh.setVisibility(View.VISIBLE);
			clickToRefreshText.setVisibility(View.VISIBLE);
			clickToRefreshText.setText(resourceId);
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 重新加载主题消息与系统消息
	 */
	public void reload(){
		// loadCount must be zeroed before the two requests start, because their handlers count up
		// from it to 2.
		loadCount = 0;
		threadPage = "1";
		systemPage = "1";
		loadThreadMessages();
		loadSystemMessages();
	}
	
	/**
	 * 加载结束
	 */
	private synchronized void finishLoading(){
		// Each finished request adds one; the block below runs on the second call and any later
		// one until reload zeroes the count again.
		loadCount += 1 ;
		if(loadCount >= 2){
			if( refreshing){
				refreshing = false;
				// Ends the pull animation with the current time as its label and clears
				// refreshing, which lets clicks through again.
				pullRefreshView.finishRefresh(new Date().toLocaleString());
			}
			// The sections appear if at least one of the two requests returned data.
			if(myThreadsMsg != null || systemMsgs != null){
				pullRefreshView.setVisibility(View.VISIBLE);
				postMessageLayout.setVisibility(View.VISIBLE);
				systemMessageLayout.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载主题消息
	 */
	private void loadThreadMessages(){
		// The loader is created on first use and shared by both request methods.
		if (messageLoader == null) {
			messageLoader = new NoticeLoader(context);
		}
		messageLoader.loadPersonalNotices(threadHandler,threadPage);
	}

	/**
	 * 加载系统消息
	 */
	private void loadSystemMessages(){
		if (messageLoader == null) {
			messageLoader = new NoticeLoader(context);
		}
		messageLoader.loadSystemMsgs(systemHandler,systemPage);
	}
	
	/**
	 * 显示用户回复主题
	 */
	public void renderPostMessages(){
		// Does nothing until thread data has loaded. Existing rows are removed first so repeated
		// expands do not duplicate them.
		if( myThreadsMsg != null ){
			postMessageList.removeAllViews();
			TextView titleView;
			List<MyThreadMsgBean> myThreadsMsgBean = myThreadsMsg.getMyThreadsMsgBean();
			for(int i=0;i < myThreadsMsgBean.size();i++){
				
				MyThreadMsgBean myThreadMsg = myThreadsMsgBean.get(i);

				View myMsgRow = inflater.inflate(R.layout.my_message_row, null);
				titleView = (TextView) myMsgRow.findViewById(R.id.my_msg_title);
				TextView timeView = (TextView) myMsgRow.findViewById(R.id.my_msg_time);
				TextView poseNameView = (TextView) myMsgRow.findViewById(R.id.my_msg_person_name);
				ImageView postImageview = (ImageView) myMsgRow.findViewById(R.id.my_msg_person_img);
				
				// The listener gets the row index i, which is the bean's index in the list the
				// listener captures.
				myMsgRow.setOnClickListener(new ThreadMessageClickListener(i));
				postMessageList.addView(myMsgRow);
				if(myThreadMsg.getNews()==0){
					titleView.setTextColor(context.getResources().getColor(R.color.post_title_click));
				}else{
					titleView.setTextColor(context.getResources().getColor(R.color.post_title_word));
				}
				
				// The note may hold HTML; fromHtml followed by toString keeps only its text.
				Spanned content = Html.fromHtml(myThreadMsg.getNote());
				titleView.setText(content.toString());
				timeView.setText(myThreadMsg.getDateline());
				poseNameView.setText(myThreadMsg.getAuthor());
				postImageview.setOnClickListener(new VisitorClickListener(myThreadMsg.getAuthorid()));
				// The bean itself is the view tag so the callback below can find this exact image
				// view with findViewWithTag; the URL goes under a separate key.
				postImageview.setTag(myThreadMsg);
				postImageview.setTag(R.id.img_url_id, myThreadMsg.getAuthoravatar());
				// A non-null return is drawn at once below; bitmaps passed to the callback are
				// drawn onto whichever view in the list still carries this bean as its tag.
				Bitmap bitmap = imageLoader.loadBitmapWithQuality(myThreadMsg, myThreadMsg.getAuthoravatar(),
						ImageOptions.ImageType.TYPE_0, null, 0, 0, 0, true, new ImageLoadCallback(){

							@Override
							public void onLoadComplete(Object data, String url, Bitmap bitmap) {
								// If the rows were cleared and no view in the list has this bean
								// as its tag, the bitmap is not drawn.
								ImageView postImageview = (ImageView)postMessageList.findViewWithTag(data);
								if (postImageview!=null) {
									imageCache.display(bitmap, postImageview);
								}
							}
							
						});
				if (bitmap!=null) {//已有封面无需加载
					imageCache.display(bitmap, postImageview);
				}
			}
		}
	}
	
	/**
	 * 显示系统消息
	 */
	public void renderSystemMessages(){
		// Mirror of renderPostMessages for system messages. These rows get no avatar click
		// listener, and status 1 selects the same title color that getNews 0 selects for thread
		// rows.
		if( systemMsgs != null ){
			systemMessageList.removeAllViews();
			List<SystemMsgBean> systemMsgsBean = systemMsgs.getSystemMsgsBean();
			for(int i=0;i<systemMsgsBean.size();i++){
				
				SystemMsgBean systemMsg = systemMsgsBean.get(i);

				View myMsgRow = inflater.inflate(R.layout.my_message_row, null);
				titleView = (TextView) myMsgRow.findViewById(R.id.my_msg_title);
				TextView timeView = (TextView) myMsgRow.findViewById(R.id.my_msg_time);
				TextView poseNameView = (TextView) myMsgRow.findViewById(R.id.my_msg_person_name);
				ImageView postImageview = (ImageView) myMsgRow.findViewById(R.id.my_msg_person_img);
				
				myMsgRow.setOnClickListener(new SystemMessageClickListener(i));
				systemMessageList.addView(myMsgRow);
				if(systemMsg.getStatus()==1){
					titleView.setTextColor(context.getResources().getColor(R.color.post_title_click));
				}else{
					titleView.setTextColor(context.getResources().getColor(R.color.post_title_word));
				}
				
				Spanned content = Html.fromHtml(systemMsg.getMessage());
				titleView.setText(content.toString());
				timeView.setText(systemMsg.getDateline());
				poseNameView.setText(systemMsg.getAuthor());
				postImageview.setTag(systemMsg);
				postImageview.setTag(R.id.img_url_id, systemMsg.getAuthoravatar());
				Bitmap bitmap = imageLoader.loadBitmapWithQuality(systemMsg, systemMsg.getAuthoravatar(),
						ImageOptions.ImageType.TYPE_0, null, 0, 0, 0, true, new ImageLoadCallback(){
							
							@Override
							public void onLoadComplete(Object data, String url, Bitmap bitmap) {
								ImageView postImageview = (ImageView)systemMessageList.findViewWithTag(data);
								if (postImageview!=null) {
									imageCache.display(bitmap, postImageview);
								}
							}
							
						});
				if (bitmap!=null) {//已有封面无需加载
					imageCache.display(bitmap, postImageview);
				}
			}
		}
	}
	
	/**
	 * 发言者单击事件
	 */
	class VisitorClickListener implements View.OnClickListener{
		/**
		 * Author id taken at row render time; an empty id shows a toast instead of opening a
		 * profile.
		 */
		private String uid = null;
		
		public VisitorClickListener(String uid){
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			if( ! "".equals(uid) ){
				Intent i = new Intent(context,UserInfoActivity.class);
				i.putExtra("uid", uid);
				// The cast below needs context to be an Activity.
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
			}else{
				Toast.makeText(context, R.string.no_visitor_info, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 主题消息单击
	 */
	class ThreadMessageClickListener implements View.OnClickListener{

		private int position = 0;
		private MyThreadsMsgBean renderedMsgs = myThreadsMsg;
		
		public ThreadMessageClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The lists are rebuilt from the myThreadsMsg that was present when the row was
			// rendered. All tids, pages and notes are sent so the detail screen can move between
			// entries.
			List<MyThreadMsgBean> myThreadMsgBeans = renderedMsgs.getMyThreadsMsgBean();
			ArrayList<String> tidList = new ArrayList<String>();
			ArrayList<String> pageList = new ArrayList<String>();
			ArrayList<String> subjectList = new ArrayList<String>();
			
			// The three lists are filled in one pass, so index n of each refers to the same
			// message and position indexes into all of them.
			for (MyThreadMsgBean myThreadMsgBean : myThreadMsgBeans) {
				tidList.add(myThreadMsgBean.getTid());
				subjectList.add(myThreadMsgBean.getNote());
				pageList.add(myThreadMsgBean.getPage());
			}
			
			Intent i = new Intent(context,ThreadDetailActivity.class);
			i.putStringArrayListExtra("tids", tidList);
			i.putStringArrayListExtra("pages", pageList);
			i.putStringArrayListExtra("titleNameList", subjectList);
			i.putExtra("position", position);
			i.putExtra("plateName", context.getResources().getString(R.string.use_message));
			
			// Started from activity rather than context, then the slide transition is applied.
			activity.startActivity(i);
			slideInTransition();
		}
		
	}
	
	/**
	 * 系统消息单击
	 */
	class SystemMessageClickListener implements View.OnClickListener{

		private int position = 0;
		private SystemMsgsBean renderedMsgs = systemMsgs;
		
		public SystemMessageClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Reads the systemMsgs that was present when the row was rendered, not the current
			// data.
			SystemMsgBean systemMsg = renderedMsgs.getSystemMsgsBean().get(position);
			Intent i = new Intent();
			i.setClass(context, NoticeActivity.class);
			i.putExtra("id",systemMsg.getId());
			i.putExtra("titleName", systemMsg.getMessage());
			i.putExtra("plateName", context.getResources().getString(R.string.use_message));
			activity.startActivity(i);
			slideInTransition();
		}
		
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullRefresh(PullDownScrollView view) {
		// refreshing is set first so the loading messages keep the progress bar hidden, clicks are
		// ignored, and finishLoading knows to end the pull.
		refreshing = true;
		hideRefresh();
		reload();
	}
	
}
