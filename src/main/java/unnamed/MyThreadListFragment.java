/*
 * Shows the user's own threads in a MyInfoListView with a first load, a header pull refresh and a
 * footer load-more, each sending its MyThreadsLoader result to a separate Handler. All three share
 * nowPage and threadData: successful loads set them, and load-more advances nowPage before its
 * request and steps it back on most failures. initView must run first, since it sets the views the
 * handlers use. First-load errors use the retry text, while refresh and load-more errors appear as
 * toasts, and every error case ends the list's indicator.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.view.MyInfoListView;

import java.util.ArrayList;
import java.util.List;

public class MyThreadListFragment extends BaseView implements AdapterView.OnItemClickListener{

	/**
	 * 我发表的主题列表
	 */
	private MyInfoListView threadListView;

    private PostsAdapter adapter;

	private TextView clickToRefresh;

	private TextView clickToRefreshText;

	private MyThreadDataBean  threadData;
	
	/**
	 * Page string from the last successful load; load-more compares it with the next page from
	 * threadData's pageInfo.
	 */
	private String nowPage = "1";

	public MyThreadListFragment() {
	}
	
	/**
	 * Binds the views from the given layout and registers the list listeners; it must come before
	 * any load because the handlers use these fields.
	 */
	public void initView(Context context, RelativeLayout view){
		super.attach(context);
		progressBar = (ProgressBar) view.findViewById(R.id.load_pb);
		clickToRefresh = (TextView) view.findViewById(R.id.click_to_refresh);
		clickToRefreshText = (TextView) view.findViewById(R.id.click_to_refresh_text);
		clickToRefresh.setOnClickListener(this);
		
		threadListView = (MyInfoListView) view.findViewById(R.id.myinfo_list);
		threadListView.setOnRefreshListener(headerRefreshListener);
		threadListView.setOnLoadMoreListener(footerLoadListener);
		
		threadListView.setOnItemClickListener(this);
		
		ThemeResources2 skinManager = ThemeResources2.getInstance(this.context);
		skinManager.getSettings().addListener(this);
		onReload();
	}
	
	/**
	 * Requests whatever nowPage holds, which is "1" only until a load changes it.
	 */
	public void loadFirstPage(){
		new MyThreadsLoader(context).loadMyThreads(firstPageHandler, nowPage);
	}
	
	/**
	 * 加载当前页，结果交给指定句柄
	 * @param handler
	 */
	public void loadPage(Handler handler) {
		// Each call builds a new loader; the handler argument decides how the result is applied.
		MyThreadsLoader threadsLoader = new MyThreadsLoader(context);
		threadsLoader.loadMyThreads(handler, nowPage);
	}
	
	@Override
	public void onClick(View v) {
		// BaseView gets the click first; only the retry text is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.click_to_refresh:{
			hideRefreshButton();
			loadFirstPage();
			break;
		}
		}
	}
	
	private void hideRefreshButton(){
		clickToRefresh.setVisibility(View.GONE);
		clickToRefreshText.setVisibility(View.GONE);
	}
	
	private void showErrorText(String message) {
		progressBar.setVisibility(View.GONE);
		clickToRefresh.setVisibility(View.VISIBLE);
		clickToRefreshText.setVisibility(View.VISIBLE);
		if( null != message && !"".equals(message)){
			clickToRefreshText.setText(message);
		}else{
			clickToRefreshText.setText("");
		}
	}
	
	private void showErrorResource(int resId) {
		progressBar.setVisibility(View.GONE);
		clickToRefresh.setVisibility(View.VISIBLE);
		clickToRefreshText.setVisibility(View.VISIBLE);
		clickToRefreshText.setText(resId);
	}

	/**
	 * 第一次加载Handler
	 */
	public Handler firstPageHandler = new Handler(){
		// Handles the first load; errors replace the list with the retry text.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 加载中
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 2:{
				showErrorText(null);
				break;
			}
			case 6:{
				//显示错误
				String errMsg = (String) msg.obj;
				showErrorText(errMsg);
				break;
			}
			case 16:{// 未登录
				showErrorText(null);
				//显示错误
				showShortToast(R.string.login_tip);
				break;
			}
			case 5:{// 网络不可用
				showErrorResource(R.string.no_net_and_check);
				break;
			}
			case 4:{// 加载完成
				// A non-empty result gets a fresh adapter; an empty one shows the no-posts text
				// instead.
				threadData = (MyThreadDataBean) msg.obj;
				List<PostsBean> postThreads = threadData.getData();
				nowPage = threadData.getNowPage();
				
				if( postThreads.size() > 0 ){
					progressBar.setVisibility(View.GONE);
					adapter = new PostsAdapter(context, postThreads);
					threadListView.setListAdapter(adapter);
				}else{
					//无数据，显示错误
					showErrorResource(R.string.mypos_nothing);
				}
				break;
			}
			case 7:{
				//没有用户的帖子，显示错误
				showErrorResource(R.string.no_post_threads_yet);
				break;
			}
			default:
			}
		};
	};
	/**
	 * 头部刷新监听器
	 */
	private MyInfoListView.OnRefreshListener headerRefreshListener = new MyInfoListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A header pull always restarts from page 1 and replaces the adapter on success.
			nowPage = "1";
			loadPage(refreshHandler);
		}
	};
	/**
	 * 下拉刷新句柄
	 */
	public Handler refreshHandler = new Handler() {
		// Each case ends the header refresh indicator, and errors appear only as toasts, so the
		// current list stays.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:{
				//显示错误
				String errMsg = (String) msg.obj;
				showShortToast(errMsg);
				threadListView.onRefreshComplete();
				break;
			}
			case 16:{// 未登录
				//显示错误
				showShortToast(R.string.login_tip);
				threadListView.onRefreshComplete();
				break;
			}
			case 5:{// 网络不可用
				showShortToast(R.string.no_net_and_check);
				threadListView.onRefreshComplete();
				break;
			}
			case 2:{
				showShortToast(R.string.load_data_error);
				threadListView.onRefreshComplete();
				break;
			}
			case 4:{// 加载完成
				threadData = (MyThreadDataBean) msg.obj;
				List<PostsBean> postThreads = threadData.getData();
				nowPage = threadData.getNowPage();
				
				if( postThreads.size() > 0 ){
					progressBar.setVisibility(View.GONE);
					adapter = new PostsAdapter(context, postThreads);
					threadListView.setListAdapter(adapter);
				}else{
					//无数据，显示错误
					showShortToast(R.string.mypos_nothing);
				}

				threadListView.onRefreshComplete();
				break;
			}
			case 7:{
				//没有用户的帖子，显示错误
				showShortToast(R.string.no_post_threads_yet);
				threadListView.onRefreshComplete();
				break;
			}
			default:
			}
		}
	};
	/**
	 * 底部加载监听器
	 */
	private MyInfoListView.OnLoadMoreListener footerLoadListener = new MyInfoListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// threadData comes from an earlier successful load and its pageInfo gives the next
			// page; null, empty or the text "null" mean there are no more pages.
			String nextPage = threadData.getPageInfo().getNextPage();
			if( null == nextPage || "".equals(nextPage) || "null".equals(nextPage)){
				threadListView.showNoMore();
			}else{
				int next = Integer.parseInt(nextPage);
				int now = Integer.parseInt(nowPage);
				// Example: nowPage "2" with next "3" sets nowPage to "3" and requests page 3; a
				// next of "2" or lower shows no more.
				if( now < next){
					// nowPage is advanced before the request. The failure cases in loadMoreHandler
					// step it back.
					nowPage = (++now) + "";
					loadPage(loadMoreHandler);
				}else{
					threadListView.showNoMore();
				}
			}
		}
	};
	
	/**
	 * 加载更多句柄
	 */
	public Handler loadMoreHandler = new Handler(){
		// Handles load-more results. Failure cases 6, 16, 5 and 2 undo the advance, for example
		// from "3" back to "2".
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:{
				//显示错误
				String errMsg = (String) msg.obj;
				showShortToast(errMsg);
				nowPage = (Integer.parseInt(nowPage) - 1) + "";
				threadListView.onLoadMoreComplete();
				break;
			}
			case 16:{// 未登录
				//显示错误
				showShortToast(R.string.login_tip);
				nowPage = (Integer.parseInt(nowPage) - 1) + "";
				threadListView.onLoadMoreComplete();
				break;
			}
			case 5:{// 网络不可用
				showShortToast(R.string.no_net_and_check);
				nowPage = (Integer.parseInt(nowPage) - 1) + "";
				threadListView.onLoadMoreComplete();
				break;
			}
			case 2:{
				showShortToast(R.string.load_data_error);
				nowPage = (Integer.parseInt(nowPage) - 1) + "";
				threadListView.onLoadMoreComplete();
				break;
			}
			case 4:{// 加载完成
				MyThreadDataBean threadsData = (MyThreadDataBean) msg.obj;
				List<PostsBean> posts = threadsData.getData();
				if( posts.size() > 0 ){
					// The posts already held are put ahead of the new posts, the new response is
					// held, and the merged list is pushed to the adapter. nowPage changes only when
					// the page brought posts.
					nowPage = threadsData.getPageInfo().getNowPage();
					// Example: 20 held posts and 10 new ones give a list of 30 inside threadsData,
					// with indexes 0 to 19 being the held posts.
					posts.addAll(0, threadData.getData());
					// Keeping the new response means the next load-more reads its pageInfo.
					threadData = threadsData;
					adapter.setPosts(threadData.getData());
				}else{
					//无数据，显示错误
					showShortToast(R.string.mypos_nothing);
				}
				threadListView.onLoadMoreComplete();
				break;
			}
			case 7:{
				//没有用户的帖子，显示错误
				showShortToast(R.string.no_post_threads_yet);
				threadListView.onLoadMoreComplete();
				break;
			}
			default:
			}
		}
	};

	/**
	 * 列表元素单击事件的处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// tids and subjects are built in the adapter's order, so both lists share indexes with the
		// shown rows.
		ArrayList<String> tidList = new ArrayList<String>();
		ArrayList<String> subjectList  = new ArrayList<String>();
		List<PostsBean> postThreads = adapter.getPosts();
		
		for (PostsBean postThread : postThreads) {
			tidList.add(postThread.getTid());
			subjectList.add(postThread.getSubject());
		}
		
		Intent i = new Intent(context,ThreadDetailActivity.class);
		i.putStringArrayListExtra("tids", tidList);
		i.putStringArrayListExtra("titleNameList", subjectList);
		// The click position is one higher than the post index, so position 1 maps to index 0.
		i.putExtra("position", position - 1);
		i.putExtra("plateName", context.getResources().getString(R.string.menu_1));
		
		context.startActivity(i);
		slideInTransition();
	}

}
