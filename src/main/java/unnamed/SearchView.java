/*
 * Runs a keyword search screen. The constructor binds the layout's views and listeners, and each
 * search goes through one ThreadSearcher whose replies come back as Handler messages. Three
 * handlers share the result list, the page counter and the last result: searchHandler answers a
 * new search with the loading layout and hint text, refreshHandler answers pull-down refresh with
 * toasts, and loadMoreHandler answers pull-up paging by appending posts. Refresh and load-more
 * reuse the keyword stored by the last performSearch call, and tapping a row opens
 * ThreadDetailActivity for that post.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.view.PullToRefreshPostsListView;

import java.util.List;

/**
 * Acts as its own row click listener. Fields such as activity, context, imageLeft, topBar and the
 * loading views are inherited rather than declared here.
 */
public class SearchView extends BaseView implements AdapterView.OnItemClickListener{
	/**
	 *用户搜索到的数据 
	 */
    private MyThreadDataBean threadData = null;
    /**
     *用户输入的搜索关键字 
     */
    private EditText searchInput = null;
    /**
     * Kept as a String because it goes straight to searchThreads and is replaced by getNowPage
     * from each non-empty reply; load-more parses it with Integer.parseInt, so it must hold
     * digits.
     */
    private String currentPage = "1";
    //根据关键字调用接口的类
    private ThreadSearcher searchLoader;
    /**
     * Trimmed input captured by performSearch; refresh and load-more reuse it rather than
     * rereading the box, so text typed but not yet searched does not change paging.
     */
    private String keyword;
    private TextView clickToRefreshView;
    private TextView clickToRefreshTextView;
    /**
     * Rebuilt for each non-empty search or refresh reply, while load-more only swaps its list; it
     * stays null until the first non-empty reply.
     */
    private PostsAdapter adapter;
    public SearchView(Context context)
    {
        super.attach(context);
        // Must come before the findViewById calls below, or they find no views in this layout.
        activity.setContentView(R.layout.search_view);
        imageLeft = (ImageView)activity.findViewById(R.id.btn_left);
        imageLeft.setOnClickListener(this);
        imageRight = (ImageView)activity.findViewById(R.id.btn_right);
        imageRight.setOnClickListener(this);
        
        
        searchInput = (EditText)activity.findViewById(io.rong.app.R.id.title);
        resultList = (PullToRefreshPostsListView)activity.findViewById(R.id.search_listview);
    	// The listener and handler fields are set by field initializers, which run before this
    	// constructor body, so they are non-null here.
    	resultList.setOnRefreshListener(refreshListener);
        resultList.setOnLoadMoreListener(loadMoreListener);
        resultList.setOnItemClickListener(this);
        
        topBar = (LinearLayout)activity.findViewById(R.id.top_view);
        loadingLayout = (LinearLayout)activity.findViewById(R.id.load_layout);
        progressBar = (ProgressBar)activity.findViewById(R.id.load_pb);
        loadingText = (TextView)activity.findViewById(R.id.load_tv);
        loadingLayout.setOnClickListener(this);
        clickToRefreshView = (TextView)activity.findViewById(R.id.click_to_refresh);
        clickToRefreshTextView = (TextView)activity.findViewById(R.id.click_to_refresh_text);
        clickToRefreshView.setOnClickListener(this);
        
        contentView = activity.findViewById(R.id.title_bar);
        // one searcher for every search, refresh and load-more of this screen
        searchLoader = new ThreadSearcher(context);
        
        skinManager.getSettings().addListener(this);
        onReload();
    }
    /**
     * 进行搜索
     * @param keyword 搜索关键字
     */
    public void searchWithKeyword(String keyword)
    {
    	// keyword must be non-null, because its length is read below.
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        performSearch();
    }
    /**
     * 隐藏提示view
     */
    private void hideRefreshHint()
    {
        // Called before each new search so a hint left by an earlier failure does not sit over new
        // results.
        clickToRefreshView.setVisibility(View.GONE);
        clickToRefreshTextView.setVisibility(View.GONE);
    }
 
    /**
     * 显示点击查看的提示
     * @param v text
     */
    private void showHintText(String v)
    {
    	progressBar.setVisibility(View.GONE);
        clickToRefreshView.setVisibility(View.VISIBLE);
        clickToRefreshTextView.setVisibility(View.VISIBLE);
        // Null and empty text both end up as an empty hint line; the spinner is hidden above
        // because the hint takes its place.
        if (v == null||"".equals(v))
        {
        	clickToRefreshTextView.setText("");
        }
        else
        {
        	clickToRefreshTextView.setText(v);
        }
    }
    
    /**
     * 显示提示view
     * @param v 文字资源 id
     */
    private void showHintRes(int v)
    {
    	progressBar.setVisibility(View.GONE);
        clickToRefreshView.setVisibility(View.VISIBLE);
        clickToRefreshTextView.setVisibility(View.VISIBLE);
        clickToRefreshTextView.setText(v);
    }
    
    @Override
    public void onClick(View v)
    {
        // The right button, the refresh hint and the loading layout all hide the keyboard and
        // rerun performSearch. The refresh-hint case hides its own views first, so they disappear
        // even when empty input makes performSearch stop at a toast.
        switch (v.getId())
        {
            case R.id.btn_left:
                // The result is set before finish so the caller receives it; onBackClick still
                // runs because finish only requests closing.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                onBackClick();
                
                break;
            case R.id.btn_right:
            	KeyboardUtils.hideKeyboard(context, searchInput);
                performSearch();
                break;

            case R.id.click_to_refresh:
                clickToRefreshView.setVisibility(View.GONE);
                clickToRefreshTextView.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(context, searchInput);
                performSearch();
                break;
            case R.id.load_layout:
                KeyboardUtils.hideKeyboard(context, searchInput);
                performSearch();
                break;
           
            default:
                break;
        }
    }
    /**
     * 开始搜索
     */
    private void performSearch()
    {
        // Empty or whitespace-only input only shows a toast: no request is sent, and the previous
        // keyword, page and list stay as they were.
        if ("".equals(searchInput.getText().toString().trim()))
        {
            showShortToast(R.string.search_no_input);
        }
        else
        {
            hideRefreshHint();
            keyword = searchInput.getText().toString().trim();
            // A new search starts from page 1, whatever page the last keyword reached.
            searchLoader.searchThreads(searchHandler, keyword, "1");
        }
    }
    
    // msg.what 为加载结果代码
    private Handler searchHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Code 1 shows the loading layout. Code 4 carries a MyThreadDataBean in obj, and code
            // 7 carries a String shown as the hint. Codes 2, 5, 6 and 8 show the no-result hint; 5
            // also clears threadData so load-more stops, and 6 and 8 also hide the list. Other
            // codes are ignored.
            switch (msg.what)
            {
                case 1:
                    showLoading();
                    break;

                case 2:
                    hideLoading();
                    showHintRes(R.string.search_no_result);
                    break;

                case 4:
                    // Stored before the emptiness check, so an empty reply still replaces the
                    // earlier result that load-more reads.
                    threadData = (MyThreadDataBean)msg.obj;
                    List<PostsBean> postsList = threadData.getData();
                    // 将数据添加到adapter
                    if (postsList != null && postsList.size() > 0)
                    {
                        hideLoading();
                        // If the reply says page "1", currentPage becomes "1" and the next
                        // load-more asks for "2".
                        currentPage = threadData.getNowPage();
                        adapter = new PostsAdapter(context,
                                postsList);
                        resultList.setPostsAdapter(adapter);
                        resultList.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // sendEmptyMessage queues code 8 for a later pass through this handler,
                        // which hides the list and shows the no-result hint.
                        searchHandler.sendEmptyMessage(8);
                    }
                    break;

                case 5:
                    hideLoading();
                    showHintRes(R.string.search_no_result);
                    threadData = null;
                    break;

                case 6:
                    hideLoading();
                    // Hiding the list keeps an earlier result from showing under the hint.
                    resultList.setVisibility(View.GONE);
                    showHintRes(R.string.search_no_result);
                    break;
                case 7:
                    hideLoading();
                    resultList.setVisibility(View.GONE);
                    String text = (String)msg.obj;
                    showHintText(text);
                    break;
                case 8:
                    hideLoading();
                    resultList.setVisibility(View.GONE);
                    showHintRes(R.string.search_no_result);
                    break;
                default:
                    break;
            }
        }
    };
    
    private PullToRefreshPostsListView resultList;
    /**
     * 下拉刷新的Listener
     */
    private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener()
    {
		
		@Override
		public void onRefresh() {
			// Refresh restarts at page 1 with the last searched keyword, and its replies go to
			// refreshHandler, so outcomes appear as toasts instead of the hint layout.
			currentPage ="1";
			searchLoader.searchThreads(refreshHandler, keyword, currentPage);
		}
	};
	/**
	 * 下拉刷新的Handler
	 */
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Every handled code first calls onRefreshComplete to release the pull header. On
            // failure the current list stays visible and a toast is shown; code 7 shows its String
            // obj as the toast.
            switch (msg.what)
            {
                case 5:
                    resultList.onRefreshComplete();
                    showShortToast(R.string.search_no_result);
                    threadData = null;
                    break;

                case 7:
                    resultList.onRefreshComplete();
                    String text = (String)msg.obj;
                    showShortToast(text);
                    break;
                case 4:
                    resultList.onRefreshComplete();
                    threadData = (MyThreadDataBean)msg.obj;
                    List<PostsBean> postsList = threadData.getData();
                    // 将数据添加到adapter
                    if (postsList != null && postsList.size() > 0)
                    {
                        // A successful refresh rebuilds the adapter from page one, which drops
                        // pages added by load-more.
                        currentPage = threadData.getNowPage();
                        adapter = new PostsAdapter(context,
                                postsList);
                        resultList.setPostsAdapter(adapter);
                    }
                    else
                    {
                        // An empty refresh is passed to searchHandler as code 8, so it hides the
                        // list and shows the hint instead of a toast.
                        searchHandler.sendEmptyMessage(8);
                    }
                    break;

                case 2:
                	resultList.onRefreshComplete();
                    showShortToast(R.string.search_no_result);
                    break;

                case 6:
                	resultList.onRefreshComplete();
                    showShortToast(R.string.search_no_result);
                    break;
                case 8:
                	resultList.onRefreshComplete();
                    showShortToast(R.string.search_no_result);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 上拉加载更多的Listener
     */
    private PullToRefreshPostsListView.OnLoadMoreListener loadMoreListener = new PullToRefreshPostsListView.OnLoadMoreListener()
    {
		
		@Override
		public void onLoadMore() {
			// With no stored result, either never searched or cleared by a code 5 reply, there is
			// nothing to page through.
			if (threadData == null) {
				resultList.showNoMore();
				return;
			}
			// Both page strings must parse as integers. For total "3" and current "2", page "3" is
			// requested; for current "3", showNoMore is called.
			int tp = Integer.parseInt(threadData.getPageInfo().getTotalPage());
			int current = Integer.parseInt(currentPage);
			if(current <tp) {
				searchLoader.searchThreads(loadMoreHandler, 
						keyword, (current+1)+"");
			}else {
				resultList.showNoMore();
			}
		}
	};
    /**
     * 上拉加载更多的Handler
     */
    private Handler loadMoreHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // A new page is appended to the stored result rather than replacing it, and the
                // adapter is handed the combined list.
                case 4:
                	resultList.onLoadMoreComplete();
                    MyThreadDataBean threadDataBean = (MyThreadDataBean)msg.obj;
                    List<PostsBean> postsList = threadDataBean.getData();
                    // 将数据添加到adapter
                    if (postsList != null && postsList.size() > 0)
                    {
                        currentPage = threadDataBean.getNowPage();
                        // Adds to the list inside threadData, so the stored result grows with each
                        // page while its page info stays the one from the first reply.
                        threadData.getData().addAll(threadDataBean.getData());
                        adapter.setPosts(threadData.getData());
                    }
                    else
                    {
                        searchHandler.sendEmptyMessage(8);
                    }
                    break;

                case 7:
                	resultList.onLoadMoreComplete();
                    String text = (String)msg.obj;
                    showShortToast(text);
                    break;

                case 5:
                	resultList.onLoadMoreComplete();
                    showShortToast(R.string.search_no_result);
                    threadData = null;
                    break;

                case 2:
                	// Code 2 is treated as the end of the results: showNoMore is called in place
                	// of onLoadMoreComplete.
                	resultList.showNoMore();
                    break;
                case 8:
                	resultList.onLoadMoreComplete();
                    showShortToast(R.string.search_no_result);
                    break;
                case 6:
                	resultList.onLoadMoreComplete();
                    showShortToast(R.string.search_no_result);
                    break;
                default:
                    break;
            }
        }
    };
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is shifted down by one before lookup; a tap on position 1 opens the adapter's
		// post 0.
		PostsBean posts = adapter.getPost(position-1);
		Intent it = new Intent(context,ThreadDetailActivity.class);
		// Passes the thread id, subject and forum name under these extra keys.
		it.putExtra("tid", posts.getTid());
		it.putExtra("titleName", posts.getSubject());
		it.putExtra("plateName", posts.getForumName());
		activity.startActivity(it);
		slideInTransition();
	}
}
