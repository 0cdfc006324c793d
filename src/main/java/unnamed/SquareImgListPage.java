/*
 * Shows a two-tab image grid with pull-to-refresh and paging, where each tab maps to its own list
 * id. initView inflates the layout, hooks the list's refresh, load-more and scroll-direction
 * callbacks, and checks the default tab. Every request goes through requestPage to
 * SquarePicLoader, and three handlers take the replies: listHandler for first pages and the title
 * bar animations, refreshHandler for pull refresh, and loadMoreHandler for appending later pages.
 * listData holds the merged pages of the current tab and their counters, which updateLoadMoreState
 * and onLoadMore read to decide whether more pages exist.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.view.PullToRefreshPostsListView;

import java.util.ArrayList;

public class SquareImgListPage extends BaseView implements RadioGroup.OnCheckedChangeListener
{
	private RadioGroup tabGroup;
	private RadioButton firstTab;
	private RadioButton secondTab;
	private PullToRefreshPostsListView listView;
	private ImageGridAdapter adapter = null;
	private SquarePicListBean listData = null;
	/**
	 * Static, so every instance shares it. It rises by one for each request, and the new value
	 * goes to the loader with that request.
	 */
	public static int requestCounter = 0;

	private String secondTabId = null;
	private String firstTabId = null;
	/**
	 * 0 for the first tab and 1 for the second; it is passed to the adapter with each item list.
	 */
	private int tabType = 0;

	public void initView(Context context, String secondTabId, String firstTabId, int defaultIndex)
	{
		super.attach(context);

		this.secondTabId = secondTabId;
		this.firstTabId = firstTabId;

		activity.setContentView(R.layout.square_img_list);

		listView = (PullToRefreshPostsListView) activity.findViewById(R.id.list_2_grid);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(loadMoreListener);
		listView.setOnScrollDirectionListener(pullListener);
		listView.reset();

		tabGroup = (RadioGroup) activity.findViewById(R.id.conver_rg);
		firstTab = (RadioButton) activity.findViewById(R.id.img_1_rb);
		secondTab = (RadioButton) activity.findViewById(R.id.img_2_rb);

		contentView = activity.findViewById(R.id.title_bar);

		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setOnClickListener(this);

		topBar = (LinearLayout) activity.findViewById(R.id.top_view);
		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);

		onReload();
		// defaultIndex 1 starts on the second tab, and any other value starts on the first.
		if (defaultIndex == 1)
		{
			tabGroup.check(R.id.img_2_rb);
		} else
		{
			tabGroup.check(R.id.img_1_rb);
		}
		// The listener is attached after the default tab is checked, so that check starts no load;
		// the first page has to be requested separately, for example with loadFirstPage.
		tabGroup.setOnCheckedChangeListener(this);
	}

	public void loadFirstPage(String listId)
	{
		// Page numbering starts at 1, and a first load is not a refresh.
		requestPage(listId, 1, listHandler, false);
	}

	public void requestPage(String fid, int page, Handler handler, boolean refresh)
	{
		requestCounter++;
		SquarePicLoader loader = SquarePicLoader.getInstance();
		loader.setContext(context);
		loader.loadSquarePicList(handler, fid, page, requestCounter, refresh);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.load_layout:
		{
			// Retrying after an error reloads page 1 of whichever tab is checked.
			if (secondTab.isChecked())
			{
				loadFirstPage(secondTabId);
			} else
			{
				loadFirstPage(firstTabId);
			}

			break;
		}
		}
	}

	private Handler listHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				showLoading();
				break;
			}
			case 4:
			{
				hideLoading();
				listData = (SquarePicListBean) msg.obj;
				// tabType comes from the tab checked when the reply arrives, not when the request
				// was made.
				if (secondTab.isChecked())
				{
					tabType = 1;
				} else
				{
					tabType = 0;
				}
				// The two-column adapter is created once and reused, so later replies only swap
				// its items.
				if (adapter == null)
				{
					adapter = new ImageGridAdapter(context, listData.getData(),
							2, listView, tabType);
					listView.setGridAdapter(adapter);
				} else
				{
					adapter.setItems(listData.getData(), tabType);
				}
				updateLoadMoreState();
				break;
			}
			case 2:
			{
				showLoadError();
				break;
			}
			case 5:
			{
				showLoadError();
				break;
			}
			case 4097:
			{
				// slide the title bar back in
				TranslateAnimation hideFooterAnimation = new TranslateAnimation(0, 0, -contentView.getHeight(), 0);
				hideFooterAnimation.setDuration(200);
				hideFooterAnimation.setStartOffset(0);
				hideFooterAnimation.setFillAfter(true);
				contentView.startAnimation(hideFooterAnimation);
				break;
			}
			case 4098:
			{
				// slide the title bar out
				TranslateAnimation hideFooterAnimation = new TranslateAnimation(0, 0, 0, -contentView.getHeight());
				hideFooterAnimation.setDuration(200);
				hideFooterAnimation.setStartOffset(0);
				hideFooterAnimation.setFillAfter(true);
				contentView.startAnimation(hideFooterAnimation);
				break;
			}
			}
		}
	};

	private Handler refreshHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 4:
			{
				listData = (SquarePicListBean) msg.obj;
				if (secondTab.isChecked())
				{
					tabType = 1;
				} else
				{
					tabType = 0;
				}
				if (adapter == null)
				{
					adapter = new ImageGridAdapter(context, listData.getData(),
							2, listView, tabType);
					listView.setGridAdapter(adapter);
				} else
				{
					adapter.setItems(listData.getData(), tabType);
				}
				// The refresh indicator is closed on success and on both error codes, 2 and 5.
				listView.onRefreshComplete();
				updateLoadMoreState();
				break;
			}
			case 2:
				listView.onRefreshComplete();
				break;
			case 5:
				listView.onRefreshComplete();
				break;
			}
		}
	};

	private Handler loadMoreHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 4:
			{
				SquarePicListBean data = (SquarePicListBean) msg.obj;
				if (secondTab.isChecked())
				{
					// Unlike the other handlers, this only ever sets 1 and leaves tabType
					// unchanged when the first tab is checked.
					tabType = 1;
				}
				if (listData != null && listData.getData() != null)
				{
					// Appends the new page to the existing items and takes the reply's page
					// counters, so nowPage 2 of 5 becomes 3 of 5 once page 3 arrives.
					listData.getData().addAll(data.getData());
					listData.setTotalPage(data.getTotalPage());
					listData.setNowPage(data.getNowPage());
					adapter.setItems(listData.getData(), tabType);
				} else
				{
					// With no earlier data, the reply becomes the whole list and a new adapter is
					// made.
					listData = data;
					adapter = new ImageGridAdapter(context, listData.getData(),
							2, listView, tabType);
					listView.setGridAdapter(adapter);
				}
				updateLoadMoreState();
				break;
			}
			case 2:
				listView.onLoadMoreFailed();
				break;
			case 5:
				listView.onLoadMoreFailed();
				break;
			}
		}
	};

	private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			String tab = firstTabId;
			if (secondTab.isChecked())
			{
				tab = secondTabId;
			}
			requestPage(tab, 1, refreshHandler, true);
		}
	};

	private PullToRefreshPostsListView.OnLoadMoreListener loadMoreListener = new PullToRefreshPostsListView.OnLoadMoreListener()
	{
		@Override
		public void onLoadMore()
		{
			try
			{
				// With nowPage 2 and totalPage 5, this requests page 3 of the checked tab; at 5 of
				// 5 the list shows no more. A null listData or a non-numeric counter lands in the
				// catch, which also shows no more.
				int page = Integer.valueOf(listData.getNowPage());
				int maxPage = Integer.valueOf(listData.getTotalPage());
				if (page < maxPage)
				{
					String tab = firstTabId;
					if (secondTab.isChecked())
					{
						tab = secondTabId;
					}
					page++;
					requestPage(tab, page, loadMoreHandler, false);
				} else
				{
					listView.showNoMore();
				}
			} catch (Exception e)
			{
				listView.showNoMore();
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.img_1_rb:
		{
			switchTab(0);
			loadFirstPage(firstTabId);
			break;
		}
		case R.id.img_2_rb:
		{
			switchTab(1);
			loadFirstPage(secondTabId);
			break;
		}
		}
	}

	private void switchTab(int index)
	{
		listData = null;
		listView.reset();
		if (adapter != null)
		{
			// Empties the grid at once, with the new tab's type, so the old tab's images don't
			// stay while page 1 of the new tab loads.
			adapter.setItems(new ArrayList<>(), index);
		}
		System.gc();
	}

	// slides the title bar out for direction 1, back in otherwise
	private PullToRefreshPostsListView.OnScrollDirectionListener pullListener = new PullToRefreshPostsListView.OnScrollDirectionListener()
	{

		@Override
		public void onScrollDirectionChanged(int type)
		{
			if (type == 1)
			{
				listHandler.sendEmptyMessage(4098);
			} else
			{
				listHandler.sendEmptyMessage(4097);
			}

		}
	};

	private void updateLoadMoreState()
	{
		try
		{
			// Applies the same page test as onLoadMore after each successful reply, to show the
			// load-more footer or the no-more state.
			int page = Integer.valueOf(listData.getNowPage());
			int maxPage = Integer.valueOf(listData.getTotalPage());
			if (page < maxPage)
			{
				listView.showLoadMore();
			} else
			{
				listView.showNoMore();
			}
		} catch (Exception e)
		{
			listView.showNoMore();
			e.printStackTrace();
		}
	}

}
