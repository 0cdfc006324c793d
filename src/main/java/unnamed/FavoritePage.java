/*
 * Shows the signed-in user's favorite threads in a pull-to-refresh list that can also load more
 * pages and delete a favorite on long-press. Each load goes through FavoritesLoader with the
 * current page number and one of three handlers. mainHandler drives the first load and its
 * full-screen status and retry views. pageHandler replaces the list on refresh, and
 * nextPageHandler appends the next page. The handlers share the page string, favData and the
 * adapter. A successful delete clears the list and reloads from page 1.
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
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.view.MyInfoListView;

import java.util.ArrayList;
import java.util.List;

public class FavoritePage extends BaseView
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private FavDataBean favData;
	private TextView refreshButton;
	private MyInfoListView listView;
	private FavsAdapter adapter;
	private TextView refreshText;
	/**
	 * Page number kept as a decimal string. Refresh and delete reset it to "1", load-more moves it
	 * forward, and most load-more failures move it back by one.
	 */
	private String page = "1";
	
	/**
	 * The content view must contain the progress bar, refresh button, refresh text and
	 * MyInfoListView ids looked up here. Listeners are wired before onReload runs.
	 */
	public void  initView(Context _context, RelativeLayout _contentView){
		super.attach(_context);
		progressBar = (ProgressBar) _contentView
				.findViewById(R.id.load_pb);
		refreshButton = (TextView) _contentView
				.findViewById(R.id.click_to_refresh);
		refreshText = (TextView) _contentView
				.findViewById(R.id.click_to_refresh_text);
		refreshButton.setOnClickListener(this);
		
		listView = (MyInfoListView) _contentView
				.findViewById(R.id.myinfo_list);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(loadMoreListener);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		ThemeResources2.getInstance(context).getSettings().addListener(this);
		
		onReload();
	}
	
	/**
	 * Drives the first load. It uses 1 to show progress, 4 to deliver data, and 2, 6, 8 and 16 for
	 * failures, which bring back the retry button; 8 also carries the server's own message text.
	 * Codes 5 and 7 show fixed messages.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 4:
				favData = (FavDataBean) msg.obj;
				List<FavsBean> cols = favData.getData();
				// An empty result keeps the spinner state handling in showMessage, so the user
				// sees the nothing-saved text with the retry button instead of an empty list.
				if (cols.size() > 0) {
					adapter = new FavsAdapter(context, cols);
					listView.setListAdapter(adapter);
					progressBar.setVisibility(View.GONE);
				} else {
					showMessage(R.string.myfav_nothing);
				}
				break;
			case 2:
				showText(null);
				break;
			case 6:
				showText(null);
				showShortToast(R.string.load_data_error);
				break;
			case 7:
				showMessage(R.string.myfav_nothing);
				break;
			case 16:
				showText(null);
				showShortToast(R.string.login_tip);
				break;
			case 8:
				String errorMsg = (String) msg.obj;
				showText(errorMsg);
				break;
			case 5:
				showMessage(R.string.no_net_and_check);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Uses the current page value rather than forcing "1". The delete path resets page just before
	 * calling this.
	 */
	public void loadFirstPage() {
		new FavoritesLoader(context).loadFavorites(
				mainHandler, page, ApiPaths.getPath("myFavThreadPath"));
	}
	
	public void loadPage(Handler handler) {
		new FavoritesLoader(context).loadFavorites(
				handler, page, ApiPaths.getPath("myFavThreadPath"));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.click_to_refresh:
			hideRefreshButton();
			loadFirstPage();
			break;
		}
	}
	
	private void hideRefreshButton() {
		refreshButton.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
	}
	
	/**
	 * Null and empty messages both clear the text, so only the retry button is shown.
	 */
	private void showText(String msg) {
		progressBar.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
		refreshText.setVisibility(View.VISIBLE);
		if (msg == null || "".equals(msg)) {
			refreshText.setText("");
		} else {
			refreshText.setText(msg);
		}
	}
	
	private void showMessage(int resourceId) {
		progressBar.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
		refreshText.setVisibility(View.VISIBLE);
		refreshText.setText(resourceId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Passes every loaded favorite, not just the tapped one, as parallel id and title lists so
		// the detail screen can move between threads.
		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> titleNames = new ArrayList<String>();
		List<FavsBean> datas = adapter.getFavs();
		for (FavsBean data : datas) {
			tids.add(data.getTid());
			titleNames.add(data.getSubject());
		}
		Intent intent = new Intent(context, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids", tids);
		intent.putStringArrayListExtra("titleNameList", titleNames);
		// List positions run one ahead of adapter indices, so the row at position 3 opens the
		// favorite at index 2.
		intent.putExtra("position", position - 1);
		intent.putExtra("plateName",
				context.getResources().getString(R.string.menu_3));
		context.startActivity(intent);
		slideInTransition();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		List<String> deleteIds = new ArrayList<String>();
		// Applies the same one-row offset. One id is sent per long-press, and returning true
		// consumes the press so no item click follows.
		deleteIds.add(adapter.getFav(position-1).getFavid());
		FavoriteManager favoriteManager = FavoriteManager.getInstance();
		favoriteManager.setContext(context);
		favoriteManager.deleteFavorites(deleteHandler, deleteIds);
		return true;
	}
	
	/**
	 * Receives the outcome of a delete request. Codes 4101 and 4102 share the same generic error
	 * toast, and 4103 shows the server's text.
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4100:
				// The list is emptied and loaded again from page 1.
				showShortToast((String) msg.obj);
				listView.setListAdapter(null);
				page = "1";
				loadFirstPage();
				break;
			case 4101:
			case 4102:
				showShortToast(R.string.collect_error);
				break;
			case 4103:
				showShortToast((String) msg.obj);
				break;
			case 16:
				showShortToast(R.string.login_tip);
				break;
			}
		}
	};
	
	private MyInfoListView.OnRefreshListener refreshListener = new MyInfoListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
        	// Refresh always restarts from page 1. Its result replaces the adapter rather than
        	// appending to it.
        	page = "1";
    		loadPage(pageHandler);
			
		}

    };
	
	public Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// All handled branches end with onRefreshComplete so the pull-to-refresh header is
			// released whatever the outcome.
			switch (msg.what) {
			case 4:
				favData = (FavDataBean) msg.obj;
				List<FavsBean> pms = favData.getData();
				if (pms.size() > 0) {
					adapter = new FavsAdapter(context, pms);
					listView.setListAdapter(adapter);
				} else {
					showShortToast(R.string.myfav_nothing);
				}
				listView.onRefreshComplete();
				break;
			case 2:
				showShortToast(R.string.load_data_error);
				listView.onRefreshComplete();
				break;
			case 7:
				showShortToast(R.string.myfav_nothing);
				listView.onRefreshComplete();
				break;
			case 16:
				showShortToast(R.string.login_tip);
				listView.onRefreshComplete();
				break;
			case 8:
				String errorMsg = (String) msg.obj;
				showShortToast(errorMsg);
				listView.onRefreshComplete();
				break;
			case 5:
				showShortToast(R.string.no_net_and_check);
				listView.onRefreshComplete();
				break;
			case 6:
				showShortToast(R.string.load_data_error);
				listView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	private MyInfoListView.OnLoadMoreListener loadMoreListener = new MyInfoListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Relies on favData from an earlier successful load. For example, with a total of 3
			// and page "2" the page becomes "3" and is requested; with page "3" the list shows
			// that there is no more.
			int totalPage = Integer.parseInt(favData.getPageInfo().getTotalPage());
			int nextPage = Integer.parseInt(page);
			if (nextPage < totalPage) {
				// page advances before the request returns. On success it is then set to the
				// server's nowPage, and on failure it steps back.
				page = nextPage + 1 + "";
				loadPage(nextPageHandler);
			} else {
				// 当前页已经是最后一页
				listView.showNoMore();
			}

		}
	};
	
	public Handler nextPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				FavDataBean pmData = (FavDataBean) msg.obj;
				List<FavsBean> pms = pmData.getData();
				if (pms.size() > 0) {
					// The page is taken from the server's nowPage. New rows are appended to
					// favData's list, and that full list is handed back to the adapter.
					page = pmData.getPageInfo().getNowPage();
					favData.getData().addAll(pms);
					adapter.setFavs(favData.getData());
				} else {
					showShortToast(R.string.myfav_nothing);
				}
				listView.onLoadMoreComplete();
				break;
			case 2:
				// Steps back so the next load-more asks for the same page again; for example, a
				// failed request for page "3" returns the page to "2".
				page = Integer.parseInt(page) - 1 + "";
				showShortToast(R.string.load_data_error);
				break;
			case 7:
				showShortToast(R.string.myfav_nothing);
				listView.onLoadMoreComplete();
				break;
			case 16:
				showShortToast(R.string.login_tip);
				listView.onLoadMoreComplete();
				break;
			case 8:
				page = Integer.parseInt(page) - 1 + "";
				String errorMsg = (String) msg.obj;
				showShortToast(errorMsg);
				listView.onLoadMoreComplete();
				break;
			case 5:
				page = Integer.parseInt(page) - 1 + "";
				showShortToast(R.string.no_net_and_check);
				listView.onLoadMoreComplete();
				break;
			case 6:
				page = Integer.parseInt(page) - 1 + "";
				showShortToast(R.string.load_data_error);
				listView.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};
	
	
}
