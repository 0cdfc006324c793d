/*
 * Drives one tab of a posts list: initViews wires a pull-to-refresh list, a click-to-refresh
 * fallback and, on tab 0 only, a header gallery of promoted items, then maps the tab position to a
 * channel string and starts loading. Pages come from the shared FocusThreadManager singleton,
 * which answers through three Handlers keyed by msg.what: mainHandler for first and tab-switch
 * loads, refreshHandler for pull-down and loadMoreHandler for paging. These share postsData, one
 * of three adapters chosen by tabPosition (5 image, 1 activity, others plain), and the paging pair
 * currentPage/loadingMore. Clicks open an ad's target or a thread detail screen carrying every
 * loaded thread id and title.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity.PostsListActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.view.PullToRefreshRightListView;
import com.torvivex.client.view.RecommendGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 页面逻辑描述：列表tab各项内容
 */ 
public class PostsListFragment extends BaseView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Outer pager handed to the gallery in initViews; the gallery only exists when tabPosition is
	 * 0.
	 */
	private ViewPager viewPager;
	private PullToRefreshRightListView listView;// 列表数据
	private View focusBar = null;
	/**
	 * Last loaded page data, or null until a load succeeds; the error branches use null to choose
	 * between the inline retry text and a toast, and load-more appends new rows into its forum
	 * list.
	 */
	private PostsDataBean postsData = null;
	private FocusImageAdapter picAdapter;//图文模式adapter
	private FocusTextAdapter actAdapter;//活动模式adapter
	private LinearLayout focusLoadLayout;
	private TextView clickToRefresh;//点击刷新控件
	private TextView clickToRefreshText;

	private RecommendGallery gallery = null; // 主推新闻
	private AdGalleryAdapter galleryAdapter = null; // 主推新闻的适配器
	private LinearLayout headerLayout;// 顶头部分控件（主推新闻、主推新闻标题、指示小点）的父布局
	private RadioGroup titlePoint;// 主推新闻标题位置的小点父布局
	private TextView recommendTitle;// 主推新闻标题
	private RelativeLayout recommendLayout;// 主推新闻控件最外层布局

	private boolean resetAdapter = false;// 强制刷新Adapter，false:setlist , true:newList
	private RightListAdapter postsAdapter;// 帖子列表adapter
	/**
	 * True while a load-more request is outstanding, so onLoadMore issues only one page request at
	 * a time.
	 */
	private boolean loadingMore = false;

	private PostMsgView postView = null;

	String channel = ""; // 频道名称，近期热帖，精品推荐
	/**
	 * Selects both the channel string in initViews and which of the three adapters every list
	 * method uses.
	 */
	int tabPosition = 0; // 当前最终显示的列表位置
	long lastUpdateTime = 0; // 最后刷新时间

	/**
	 * Kept as a string and parsed for arithmetic; reset to "1" by pull-down refresh and loadPosts.
	 */
	private String currentPage = "1";// 当前加载的页数，默认为"1"

	private FocusThreadManager postsLoader;

	/**
	 * 初始化列表页面的控件并开始加载数据
	 * 
	 * @param ctx
	 *            上下文
	 * @param viewPager
	 *            外层ViewPager
	 * @param contentView
	 *            页面根布局
	 * @param position
	 *            tab位置
	 */
	public void initViews(final Context ctx, ViewPager viewPager,
			View contentView, int position) {
		super.attach(ctx);
		this.viewPager = viewPager;
		this.tabPosition = position;
		focusBar = contentView.findViewById(R.id.main_focus_bar);
		// 列表headerview
		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.right_list_header, null);
		recommendLayout = (RelativeLayout) headerLayout
				.findViewById(R.id.recommend_layout);
		titlePoint = (RadioGroup) headerLayout.findViewById(R.id.title_point);
		recommendTitle = (TextView) headerLayout
				.findViewById(R.id.recommend_title);
		// Only tab 0 gets a gallery; on other tabs gallery stays null and the ad callback returns
		// at once, so no promoted section appears.
		if (position == 0) {
			gallery = (RecommendGallery) headerLayout
					.findViewById(R.id.recommend_gallery);
			gallery.setSpacing(6);
			gallery.setViewPager(this.viewPager);
			gallery.setOnItemClickListener(this);
			gallery.setOnItemSelectedListener(this);
			// With this off, Gallery reports selection only after a fling settles, so
			// onItemSelected updates the dots once per swipe.
			gallery.setCallbackDuringFling(false);
			gallery.setFocusable(false);
		}
		// 加载数据总体布局
		focusLoadLayout = (LinearLayout) contentView
				.findViewById(R.id.focus_load_layout);
		// 加载数据布局
		loadingLayout = (LinearLayout) headerLayout
				.findViewById(R.id.right_load_data);
		// 加载dialog
		progressBar = (ProgressBar) headerLayout
				.findViewById(R.id.right_load_pb);
		// 加载数据文字
		loadingText = (TextView) headerLayout
				.findViewById(R.id.right_load_tv);
		// 点击刷新
		clickToRefresh = (TextView) contentView
				.findViewById(R.id.click_to_refresh);
		// 点击刷新显示文字
		clickToRefreshText = (TextView) contentView
				.findViewById(R.id.click_to_refresh_text);
		// Handled by onClick, which retries loading when nothing is shown.
		clickToRefresh.setOnClickListener(this);
		
		listView = (PullToRefreshRightListView) contentView.findViewById(R.id.right_list);
		// This header occupies list rows, which is why onItemClick subtracts 2 from row positions.
		listView.addHeaderView(headerLayout); // 给ListView添加头结
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(loadMoreListener);
		// Pull-down stays off until the first load reports; mainHandler enables it on any message
		// other than 1.
		listView.setRefreshEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setLongClickable(true);
		listView.setFocusable(false);
		// 加载主推频道数据
		loadAds(false);
		// 加载帖子列表数据
		switch (position) {
		// Tab position to channel, e.g. position 3 sends "reply"; position 0 and any unmatched
		// position use "new".
		case 1:
			channel = "act";
			break;
		case 2:
			channel = "hot";
			break;
		case 3:
			channel = "reply";
			break;
		case 4:
			channel = "digest";
			break;
		case 5:
			channel = "pic";
			break;
		default:
			channel = "new";
			break;
		}
		ThemeResources2.getInstance(context).getSettings().addListener(this);
		initLoader();
		onReload();
	}

	@Override
	public void onReload() {
		super.onReload();
	}

	/**
	 * 创建加载器对象
	 */
	
	public void initLoader() {
		// The loader is a shared singleton, so its context is set again before requests here and
		// in the listeners.
		postsLoader = FocusThreadManager.getInstance();
		postsLoader.setContext(context);
	}

	/**
	 * 加载主推
	 * 
	 * @param cache 缓存开关
	 */
	
	private void loadAds(boolean cache) {
		// The cache flag is false at startup and true from pull-down refresh and click-to-refresh.
		AdDataManager manager = AdDataManager.getInstance();
		manager.setContext(context);
		manager.loadAdWithCache(new Handler(), cache, "2",
				new AdDataManager.AdListCallback() {

					@Override
					public void onAdListLoaded(AdListBean bean) {
						// Ads are only shown when a gallery exists, i.e. on tab 0.
						if(gallery==null)return;
						if (bean == null || bean.getData() == null
								|| bean.getData().size() < 1) {
							return;
						}

						List<AdBean> list = bean.getData();
						List<AdBean> adList = new ArrayList<AdBean>();
						// Type "4" ads are dropped; if every ad is type "4" the section stays
						// hidden.
						for (AdBean ad : list) {
							if (!ad.getAdType().equals("4"))
								adList.add(ad);
						}
						if (adList.size() < 1) {
							return;
						}
						// The promoted section becomes visible only once at least one usable ad
						// has arrived.
						recommendLayout.setVisibility(View.VISIBLE);
						if (galleryAdapter == null) {
							// Gallery height is 0.6 of the screen width, e.g. 1080 px wide gives
							// 648 px.
							gallery.getLayoutParams().height = (int) (NetworkChecker
									.getScreenWidth(activity) * .6f);
							galleryAdapter = new AdGalleryAdapter(context,
									adList, gallery, 0.6f);
							gallery.setAdapter(galleryAdapter);
							// Selection starts at a large multiple of the ad count, so selected
							// position modulo count is 0 and the first ad's dot is checked; e.g. 3
							// ads give 300000000.
							gallery.setSelection(adList.size() * 100000000);
							updateIndicator(adList.size());
						} else {
							// The running carousel is stopped before its ads are swapped; below it
							// is restarted only when isscroll is "1".
							galleryAdapter.stop();
							galleryAdapter.setAds(adList);
							gallery.setSelection(adList.size() * 100000000);
							updateIndicator(adList.size());
						}
						// 添加首次轮播
						if ("1".equals(bean.getIsscroll())) {
							galleryAdapter.start(new Handler());
						} else {
							galleryAdapter.stop();
						}
					}
				});
	}

	/**
	 * 更新画廊旁边的指示小点
	 * 
	 * @param count
	 *            画廊的项数
	 */
	private void updateIndicator(int count) {
		// One radio button per ad with id equal to its index, so a selection index maps straight
		// to a child; callers always pass a count of at least 1.
		titlePoint.removeAllViews();
		titlePoint.clearCheck();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(context)
					.inflate(R.layout.recommend_title_point, null);
			rb.setId(i);
			rb.setHeight(context.getResources().getDimensionPixelSize(
					R.dimen.recommend_rb_w));
			titlePoint.addView(rb);
		}
		// Dot index is the selected position modulo count, e.g. selection 300000001 with 3 ads
		// checks dot 1.
		RadioButton rb = (RadioButton) titlePoint.getChildAt(gallery
				.getSelectedItemPosition() % count);
		rb.setChecked(true);

		// The title comes from the adapter item at the raw gallery position, not the reduced
		// index.
		AdBean ad = (AdBean) galleryAdapter.getItem(gallery
				.getSelectedItemPosition());
		recommendTitle.setText(ad.getAdTitle());
	}

	// 下拉刷新结束
	private void finishRefresh() {
		// Called by refreshHandler on failure codes to hide the retry text and reset the pull
		// header.
		clickToRefresh.setVisibility(View.GONE);
		clickToRefreshText.setVisibility(View.GONE);
		listView.onRefreshComplete();
		listView.resetHeader();
	}

	/**
	 * 主要stting功能，如果当前可视的adapter为空，则新建一个放入listview并刷新，否则之前存在则添加新项并刷新。
	 */
	private void updateList() {
		// Needs postsData set first; builds a fresh adapter when resetAdapter is set or none
		// exists for this tab, otherwise replaces the existing adapter's items, then refreshes the
		// header and list.
		if (tabPosition == 5) { // 图文版
			if (resetAdapter || picAdapter == null) {
				picAdapter = new FocusImageAdapter(context, listView, postsData.getForumlist());
				listView.setListAdapter(picAdapter);
				listView.resetHeader();
				listView.onDataChanged();
			} else {
				picAdapter.setItems(postsData.getForumlist());
				listView.resetHeader();
				listView.onDataChanged();
			}
		} else if (tabPosition == 1) { // 活动版
			if (resetAdapter || actAdapter == null) {
				actAdapter = new FocusTextAdapter(context, listView, postsData
						.getForumlist());
				listView.setListAdapter(actAdapter);
				listView.resetHeader();
				listView.onDataChanged();
			} else {
				actAdapter.setItems(postsData.getForumlist());
				listView.resetHeader();
				listView.onDataChanged();
			}
		} else { // 普通版本
			if (resetAdapter || postsAdapter == null) {
				postsAdapter = new RightListAdapter(context, postsData
						.getForumlist());
				listView.setListAdapter(postsAdapter);
				listView.resetHeader();
				listView.onDataChanged();
			} else {
				postsAdapter.setItems(postsData.getForumlist());
				listView.resetHeader();
				listView.onDataChanged();
			}
		}
	}

	// 上拉加载更多结束
	private void finishLoadMore() {
		clickToRefresh.setVisibility(View.GONE);
		clickToRefreshText.setVisibility(View.GONE);
		listView.onLoadMoreComplete();
		listView.resetHeader();
		loadingMore = false; // 加载更多结束后才将其赋为false，以允许加载下一页
		// onLoadMore already advanced the page before requesting, so a failed or empty page rolls
		// it back, e.g. page 2 requested 3, failed, returns to 2 and 3 is retried next time.
		currentPage = "" + (Integer.parseInt(currentPage) - 1);
	}

	/**
	 * 帖子列表加载结果处理
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 only means loading has started; any real outcome enables pull-down
			// refresh.
			if (msg.what != 1) {
				listView.setRefreshEnabled(true);
			}
			switch (msg.what) {
			case 1: // 显示加载中
				showLoading();
				break;
			case 5: // 显示加载为空数据新提示
				hideLoading();
				listView.resetHeader();
				// With nothing loaded yet the inline click-to-refresh text explains the empty
				// result; otherwise the shown list stays and a toast appears.
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_empty_data);
				} else {
					showShortToast(R.string.load_empty_data);
				}
				break;
			case 4:// 显示加载成功信息
				hideLoading();
				clickToRefresh.setVisibility(View.GONE);
				clickToRefreshText.setVisibility(View.GONE);
				// postsData is replaced even when the new list is empty, so later errors on this
				// tab toast instead of showing inline retry.
				PostsDataBean data = (PostsDataBean) msg.obj;
				postsData = data;
				if (data.getForumlist().size() > 0) {
					// Each tab's branch creates a new adapter when none exists or resetAdapter is
					// set, clearing the flag, and otherwise swaps items into the current adapter.
					if (tabPosition == 5) {
						if (picAdapter == null) {
							picAdapter = new FocusImageAdapter(context,
									listView, data.getForumlist());
							listView.setListAdapter(picAdapter);
							listView.resetHeader();
							listView.onDataChanged();
							resetAdapter = false;
						} else {
							if (resetAdapter) {
								picAdapter = new FocusImageAdapter(context,
										listView, data.getForumlist());
								listView.setListAdapter(picAdapter);
								listView.resetHeader();
								listView.onDataChanged();
								resetAdapter = false;
							} else {
								picAdapter.setItems(data.getForumlist());
								listView.resetHeader();
								listView.onDataChanged();
							}
						}
					} else if (tabPosition == 1) {
						if (actAdapter == null) {
							actAdapter = new FocusTextAdapter(context,
									listView, data.getForumlist());
							listView.setListAdapter(actAdapter);
							listView.resetHeader();
							listView.onDataChanged();
							resetAdapter = false;
						} else {
							if (resetAdapter) {
								actAdapter = new FocusTextAdapter(context,
										listView, data.getForumlist());
								listView.setListAdapter(actAdapter);
								listView.resetHeader();
								listView.onDataChanged();
								resetAdapter = false;
							} else {
								actAdapter.setItems(data.getForumlist());
								listView.resetHeader();
								listView.onDataChanged();
							}
						}
					} else {
						if (postsAdapter == null) {
							postsAdapter = new RightListAdapter(context, data
									.getForumlist());
							listView.setListAdapter(postsAdapter);
							listView.resetHeader();
							listView.onDataChanged();
							resetAdapter = false;
						} else {
							if (resetAdapter) {
								postsAdapter = new RightListAdapter(context,
										data.getForumlist());
								listView.setListAdapter(postsAdapter);
								listView.resetHeader();
								listView.onDataChanged();
								resetAdapter = false;
							} else {
								postsAdapter.setItems(data.getForumlist());
								listView.resetHeader();
								listView.onDataChanged();
							}
						}
					}
				} else {
					// An empty page leaves the current adapter and rows untouched.
					showLongToast(R.string.load_empty_data);
				}
				break;
			case 2: // 显示加载为失败信息
				listView.resetHeader();
				hideLoading();
				// Same rule as the empty case: inline error text only when nothing has loaded,
				// otherwise a toast.
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
				} else {
					showShortToast(R.string.not_net_and_refresh_failure);
				}
				break;
			case 8: // 显示加载为空数据新提示
				hideLoading();
				listView.resetHeader();
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_empty_data);
				} else {
					showShortToast(R.string.load_empty_data);
				}
				break;
			case 7: // 显示加载为失败信息
				hideLoading();
				listView.resetHeader();

	            System.out.println("look这里 mPosition:"+tabPosition+",postsData"+postsData);
				if (postsData == null){
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
				}else{
					showShortToast(R.string.not_net_and_refresh_failure);
				}
				break;
			default:
				break;
			}
			// The overall loading layout that onClick shows is hidden after every message,
			// including 1.
			focusLoadLayout.setVisibility(View.GONE);
		}
	};

	/** 下拉刷新结果处理 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PostsDataBean data;
			switch (msg.what) {
			// The pull header is completed here without resetHeader; the toast only appears when
			// no list has ever loaded.
			case 5: // 显示加载为空数据新提示
				clickToRefresh.setVisibility(View.GONE);
				clickToRefreshText.setVisibility(View.GONE);
				listView.onRefreshComplete();
				if (postsData == null) {
					showShortToast(R.string.load_empty_data);
				}
				break;
			case 4:
				hideLoading();
				clickToRefresh.setVisibility(View.GONE);
				clickToRefreshText.setVisibility(View.GONE);
				data = (PostsDataBean) msg.obj;
				// An empty refresh keeps the old list and returns before postsData is replaced.
				if (data.getForumlist().size() < 1) {
					listView.onRefreshComplete();
					return;
				}
				postsData = data;
				// Refresh brought page 1, so updateList replaces the adapter's rows with it rather
				// than appending.
				updateList();
				listView.onRefreshComplete();
				break;
			case 2:
				// On failure the earlier list stays; finishRefresh hides retry text and closes the
				// pull header.
				showLongToast(R.string.refresh_failure);
				finishRefresh();
				break;
			case 7:
			case 8:
				finishRefresh();
				break;
			default:
				break;
			}
		}
	};

	/** 下拉刷新监听 */
	private PullToRefreshRightListView.OnRefreshListener refreshListener = new PullToRefreshRightListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The carousel is stopped before ads reload; loadAds restarts it if the new list asks
			// to scroll.
			if(galleryAdapter!=null){
				galleryAdapter.stop();
			}
			loadAds(true);//更新主推
			postsLoader.setContext(context);
			// Refresh restarts paging so the next load-more asks for page 2.
			currentPage = "1";
			postsLoader.loadFocusThreads(refreshHandler, channel, currentPage,
					true);
		}
	};

	/** 上拉加载更多监听 */
	private PullToRefreshRightListView.OnLoadMoreListener loadMoreListener = new PullToRefreshRightListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (!loadingMore) {
				// Needs postsData non-null, i.e. a first page has loaded; e.g. totalPage 3 with
				// currentPage "1" requests "2", while currentPage "3" shows the no-more footer.
				int totalPage = Integer.parseInt(postsData.getPageinfo()
						.getTotalPage());
				int pageNum = Integer.parseInt(currentPage);
				if (pageNum < totalPage) {
					currentPage = "" + ++pageNum;
					postsLoader.setContext(context);
					postsLoader.loadFocusThreads(loadMoreHandler, channel,
							currentPage, true);
					// Cleared by loadMoreHandler on success or by finishLoadMore on any other
					// outcome.
					loadingMore = true;
				} else {
					listView.showNoMore();
					listView.resetHeader();
					showShortToast(R.string.load_over);
				}
			}
		}
	};

	/** 加载更多结果处理 */
	private Handler loadMoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PostsDataBean data;
			switch (msg.what) {
			case 5: // 显示加载为空数据新提示
				// Empty page: finishLoadMore also rolls currentPage back.
				finishLoadMore();
				if (postsData == null) {
					showShortToast(R.string.load_empty_data);
				}
				break;
			case 4:
				clickToRefresh.setVisibility(View.GONE);
				clickToRefreshText.setVisibility(View.GONE);
				// Success keeps the advanced currentPage; the new rows are appended to postsData's
				// list and updateList pushes the whole list to the adapter.
				listView.onLoadMoreComplete();
				loadingMore = false;
				data = (PostsDataBean) msg.obj;
				postsData.getForumlist().addAll(data.getForumlist());
				updateList();
				break;
			case 2:
				// Failure rolls currentPage back via finishLoadMore, so the same page is tried
				// again.
				finishLoadMore();
				break;
			case 7:
			case 8:
				finishLoadMore();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_to_refresh:
			clickToRefresh.setVisibility(View.GONE);
			clickToRefreshText.setVisibility(View.GONE);
			// Only tab 0 has a gallery, so other tabs skip the ad reload.
			if (tabPosition == 0) {
				loadAds(true);
			}
			initLoader();
			// Posts are requested again only when nothing has loaded. It uses the current page
			// value.
			if (postsData == null) {
				// Shown here and hidden by mainHandler when the result arrives.
				focusLoadLayout.setVisibility(View.VISIBLE);
				postsLoader.loadFocusThreads(mainHandler, this.channel,
						currentPage, true);
			}
			break;
		default:
			break;
		}
	}

	public void switchTab(int position) {
		// Reloads page 1 of this fragment's current channel through mainHandler.
		showLoading();
		clickToRefresh.setVisibility(View.GONE);
		clickToRefreshText.setVisibility(View.GONE);
		loadPosts(this.channel);
	}

	public void loadPosts(String channel) {
		// The channel argument is used for this request only and is not stored in the field.
		postsLoader = FocusThreadManager.getInstance();
		currentPage = "1";
		postsLoader.loadFocusThreads(mainHandler, channel, currentPage, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 画廊点击
		if (parent == gallery) {
			// Position is the raw gallery position; the click is reported before dispatching on
			// the ad type.
			AdBean ad = (AdBean) galleryAdapter.getItem(position);
			AdDataManager.getInstance().reportAdClick(ad.getAdID());
			// Type "2" opens thread detail with one-item id and title lists.
			if ("2".equals(ad.getAdType())) { // 跳转到新闻
				Intent intent = new Intent(context, ThreadDetailActivity.class);
				ArrayList<String> tids = new ArrayList<String>();
				ArrayList<String> tns = new ArrayList<String>();
				tids.add(ad.getTid());
				tns.add(ad.getAdTitle());
				intent.putStringArrayListExtra("tids", tids);
				intent.putStringArrayListExtra("titleNameList", tns);
				intent.putExtra("plateName", context
						.getString(R.string.merge_home_news));
				activity.startActivity(intent);
				slideInTransition();
			} else if ("7".equals(ad.getAdType())) {
				// 版块主推
				Intent intent = new Intent(context, PostsListActivity.class);
				// Type "7" opens the posts list for the ad's forum id.
				intent.putExtra("fid", ad.getFid());
				intent.putExtra("title", "主推版块");
				activity.startActivity(intent);
				slideInTransition();
			} else if ("4".equals(ad.getAdType())) {
				// 类型为4时不处理
			} else {
				// Any other type except "4" opens the ad's web URL.
				Uri uri = null;
				try {
					// If parsing throws, nothing is opened.
					uri = Uri.parse(ad.getWebUrl());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// 跳入内置浏览器
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// First tries the stock browser component by class name; if starting it throws, a
				// plain VIEW intent lets the system pick a handler.
				try {
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					context.startActivity(intent);
					slideInTransition();
				} catch (Exception e) {
					// 如果没有安装系统浏览器，使用系统默认浏览器打开
					Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent2);
					slideInTransition();
					e.printStackTrace();
				}
			}
		} else if (parent == listView) {
			// 点击列表
			int tmpPosition;
			// List rows are offset by the header rows. Row 3 maps to item 1. Row 2 maps to item 0.
			// Rows 1 and 0 map below 0 and are rejected below.
			if ((position - 2) < 0) {
				tmpPosition = position - 2;
			} else {
				tmpPosition = position - 2;
			}

			Map<String, Object> theMap;
			// The index is bounds-checked against this tab's adapter; out-of-range rows, including
			// header rows, are ignored.
			if (tabPosition == 5) { // 图文版
				if ((tmpPosition < 0)
						|| (tmpPosition > (picAdapter.getCount() - 1))) {
					return;
				}
				theMap = picAdapter.getPost(tmpPosition);
			} else if (tabPosition == 1) { // 活动版
				if ((tmpPosition < 0)
						|| (tmpPosition > (actAdapter.getCount() - 1))) {
					return;
				}
				theMap = actAdapter.getPost(tmpPosition);
			} else { // 普通版
				if ((tmpPosition < 0)
						|| (tmpPosition > (postsAdapter.getCount() - 1))) {
					return;
				}
				theMap = postsAdapter.getPost(tmpPosition);
			}
			PostsBean pb = (PostsBean) theMap.get("pb");
			// Read ids accumulate in "cache_list_id" joined by "#", e.g. "" becomes "#12" then
			// "#12#34"; only unread threads are appended, recoloured at once and flagged isClick
			// on their item map.
			String cacheTidList = ConfigPrefs.getConfig("cache_list_id", "");
			if (ConfigPrefs.isThreadRead(pb.getTid())) { // 当前条目被点击过
			} else {
				ConfigPrefs.setConfig("cache_list_id",
						cacheTidList + "#" + pb.getTid());
				TextView titleTV = (TextView) view
						.findViewById(R.id.post_title);
				titleTV.setTextColor(context.getResources().getColor(
						R.color.post_title_click));
				theMap.put("isClick", true);
			}
			CacheBean cb = new CacheBean();
			// Saves a "read" cache entry keyed by the base URL plus tid, then calls trimCache with
			// limit 21 for the "read" type.
			cb.setCid(ApiPaths.getBaseUrl() + "tid=" + pb.getTid());
			cb.setJsonData(pb.toString());
			cb.setCacheTime(String.valueOf(System.currentTimeMillis()));
			cb.setType("read");
			CacheStore.saveCache(context, cb);
			CacheStore.trimCache(context, 21, new String[] { "read" });
			
			// Builds parallel id and title lists of every loaded post so the detail screen gets
			// them all; tmpPosition indexes into these lists.
			ArrayList<String> tids = new ArrayList<String>();
			ArrayList<String> titleList = new ArrayList<String>();
			Map<String, Object> map;
			List<Map<String, Object>> items;
			if (tabPosition == 5) {
				items = picAdapter.getItems();
			} else if (tabPosition == 1) {
				items = actAdapter.getItems();
			} else {
				items = postsAdapter.getItems();
			}
			for (int i = 0; i < items.size(); i++) {
				map = items.get(i);
				pb = (PostsBean) map.get("pb");
				tids.add(pb.getTid());
				titleList.add(pb.getSubject());
			}

			Intent intent = new Intent(context, ThreadDetailActivity.class);
			intent.putStringArrayListExtra("tids", tids);
			intent.putStringArrayListExtra("titleNameList", titleList);
			intent.putExtra("position", tmpPosition);
			intent.putExtra("plateName", context
					.getString(R.string.merge_home_news));
			activity.startActivity(intent);
			slideInTransition();
			return;
		}
	}

	// 画廊onItemSelectedListener
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Dot index is the selected position modulo the ad count; the title comes from the item at
		// the raw position.
		RadioButton rb = (RadioButton) titlePoint.getChildAt(gallery
				.getSelectedItemPosition() % galleryAdapter.getAdCount());
		rb.setChecked(true);
		AdBean ad = (AdBean) galleryAdapter.getItem(position);
		recommendTitle.setText(ad.getAdTitle());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
