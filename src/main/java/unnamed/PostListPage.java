/*
 * Shows a forum's thread list with pull-to-refresh and load-more paging, a favorite toggle, a
 * title dropdown that switches between the thread list, sub-forums and thread categories, and a
 * compose button. initView wires the views and listeners, and loadPosts fetches through
 * ThreadListLoader. Results come back as Message codes to one of three handlers (initial or
 * switch, refresh, load more), which share postsData, page, fid and typeId. The first successful
 * load is kept in cachedPostsData and cachedTitle, so returning to the base forum can replay it
 * without a new request. Sub-forum and category pages are started for result 204, login for 201
 * and composing for 213, and onActivityResult resets or retargets fid, typeId and page from their
 * results; favorite state is rebuilt by loadFavorites and favHandler after every favorite action.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.PlateSubActivity;
import com.torvivex.client.activity.PlateThemeActivity;
import com.torvivex.client.activity.PostMsgActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.view.PullToRefreshPostsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click listener of the title-bar views and the retry prompt, dispatching
 * by view id in onClick, and as the row click listener of the thread list.
 */
public class PostListPage extends BaseView implements AdapterView.OnItemClickListener {
	private PullToRefreshPostsListView listView;
	private ForumPostsAdapter adapter;
	private TextView clickToRefresh, clickToRefreshText;
	/**
	 * Decides what the full-screen retry prompt does when tapped: 0 reloads, 1 goes back, 2 opens
	 * login; the error handlers set it together with the prompt text.
	 */
	private int loadState = 0;
	/**
	 * Data currently shown; stays null until a first page succeeds, and the error handlers use
	 * that null to choose the full-screen prompt over a toast.
	 */
	private PostsDataBean postsData = null;
	/**
	 * Snapshot of the first successful load, paired with cachedTitle, replayed when returning to
	 * the base forum.
	 */
	private PostsDataBean cachedPostsData = null;
	private List<String> subForumList;
	/**
	 * True until postsHandler receives its first success; while true, favoriting, composing and
	 * the title menu only show a wait toast.
	 */
	private boolean loading = true;
	private String title = null;
	private String cachedTitle = null;
	/**
	 * Makes the next postsHandler success fill cachedPostsData and cachedTitle; cleared right
	 * after, and set again by showPlateForums when no snapshot exists.
	 */
	private boolean firstLoad = true;
	private List<ThreadType> threadTypes;
	/**
	 * fid is the forum currently listed and may point to a sub-forum; baseFid keeps the id passed
	 * to initView so resets can return to it.
	 */
	private String fid;
	/**
	 * Category filter passed to every load; null at first, set to an empty string by resets and to
	 * the chosen category's id from result 204.
	 */
	private String typeId = null;
	/**
	 * Page number kept as a string; the load-more listener parses it and compares it with the
	 * total page count.
	 */
	private String page;
	private TextView titleText;
	private boolean fromPlateList = true;
	List<String> tabTitles = new ArrayList<String>();
	private ImageView saveButton = null;
	private View titleBar;
	private String favPage = "1";
	private FavDataBean favData;
	private boolean isFav = false;
	private String favId = "";
	/**
	 * Assigned only in loadPosts; the refresh, load-more and showPlateForums paths call it without
	 * assigning it, so loadPosts has to run first.
	 */
	private ThreadListLoader postsManager;
	private LayoutInflater inflater;
	private String baseFid = null;

	/**
	 * 帖子列表初始化
	 * 
	 * @param context
	 * @param fid
	 *            版块id，用于加载帖子数据
	 * @param title
	 *            版块名，用于标题栏
	 */
	public void initView(Context context, final String fid, String title) {
		super.attach(context);
		activity.setContentView(R.layout.posts_list_view);

		// Both start as the given id; fid changes when a sub-forum is opened, baseFid does not.
		this.fid = fid;
		this.baseFid = fid;
		page = "1";
		this.title = title;
		inflater = LayoutInflater.from(this.context);

		// 标题栏
		titleBar = activity.findViewById(R.id.post_list_title_bar);
		titleBar.setOnClickListener(this);

		// 帖子列表
		listView = (PullToRefreshPostsListView) activity
				.findViewById(R.id.posts_listview);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(loadMoreListener);
		listView.setOnLevelChangeListener(refreshStateListener);

		listView.setOnItemClickListener(this);
		listView.setLongClickable(true);

		// 加载
		clickToRefresh = (TextView) activity
				.findViewById(R.id.click_to_refresh);
		clickToRefreshText = (TextView) activity
				.findViewById(R.id.click_to_refresh_text);
		clickToRefresh.setOnClickListener(this);

		titleText = (TextView) activity.findViewById(R.id.post_list_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
		titleText.setOnClickListener(this);

		saveButton = (ImageView) activity.findViewById(R.id.post_list_save);
		saveButton.setOnClickListener(this);
		saveButton.setBackgroundResource(R.drawable.titlebar_backbut_selector);

		imageLeft = (ImageView) activity.findViewById(R.id.post_list_back);
		imageLeft.setVisibility(View.VISIBLE);
		imageRight = (ImageView) activity
				.findViewById(R.id.post_list_write_post);

		imageLeft.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		imageRight.setBackgroundResource(R.drawable.titlebar_backbut_selector);

		imageLeft.setOnClickListener(this);
		imageRight.setOnClickListener(this);

		topBar = (LinearLayout) activity.findViewById(R.id.top_view);
		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);

		textRight = (TextView) activity.findViewById(R.id.login_hint);
		textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textRight.setOnClickListener(this);
		textRight.setVisibility(View.GONE);

		// Order matters: dropdown indexes 0, 1 and 2 are what plateSelectListener and plateIndex
		// switch on.
		tabTitles.add("帖子列表");
		tabTitles.add("子版块");
		tabTitles.add("主题分类");
		ThemeResources2.getInstance(this.context).getSettings().addListener(this);
		onReload();
	}

	@Override
	public void onReload() {
		super.onReload();
	}

	/**
	 * 加载帖子列表数据
	 */
	public void loadPosts() {
		// Reuses the shared loader, re-pointing it at the current fid before the request; results
		// arrive at postsHandler.
		postsManager = ThreadListLoader.getInstance();
		postsManager.init(context, fid);
		postsManager.loadThreadList(postsHandler, page, typeId);

	}

	public void loadFavorites() {
		// A new loader per call; favHandler receives the list, which updateFavoriteState scans for
		// the current fid.
		FavoritesLoader favoritesLoader = new FavoritesLoader(context);
		favoritesLoader.loadFavorites(favHandler, favPage,
				ApiPaths.getPath("myFavForumPath"));
	}

	/**
	 * 更新收藏状态
	 */
	private void updateFavoriteState() {
		// The icon is reset first and set to selected only on a match. With no match, isFav
		// becomes false and the icon shows the add state. The match is against the current fid,
		// which may be a sub-forum.
		if (favData != null) {
			isFav = false;
			saveButton.setImageResource(R.drawable.bar_ic_collect);
			List<FavsBean> list = favData.getData();
			// First match wins; its favid is kept so a later tap can delete exactly that entry.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getFid().equals(fid)) {
					saveButton
							.setImageResource(R.drawable.bar_ic_collect_sel);
					favId = list.get(i).getFavid();
					isFav = true;
					break;
				}
			}
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from login: hide the login hint and reload the base forum's first page with no
		// category filter.
		if (resultCode == Activity.RESULT_OK && requestCode == 201) {//登录回来
			textRight.setVisibility(View.GONE);
			typeId = "";
			page = "1";
			fid = baseFid;
			loadPosts();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 213) {
			page = "1";
			fid = baseFid;
			typeId = "";
			title = cachedTitle;
			titleText.setText(title);
			listView.startRefresh();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 204) {
			page = "1";
			// Result of the sub-forum or category page; tolist asks to return to the base forum.
			boolean tolist = data.getBooleanExtra("tolist", false);
			if (tolist) {
				fromPlateList = true;
				fid = baseFid;
				title = cachedTitle;
				typeId = "";
				titleText.setText(title);
				// Replays the cached first page through postsHandler's success case, so no request
				// is made.
				Message message = new Message();
				message.what = 4;
				message.obj = cachedPostsData;
				postsHandler.sendMessage(message);
			} else {
				title = data.getStringExtra("title");
				String cachedFid = data.getStringExtra("fid");
				// The extra is used only when it is a real id: null, empty and the literal text
				// "null" keep the current fid. For example fid "12" with extra "null" stays "12".
				if (cachedFid != null && !"".equals(cachedFid) && !"null".equals(cachedFid)) {
					fid = cachedFid;
				}
				typeId = data.getStringExtra("typeid");
				fromPlateList = false;
				titleText.setText(title);
				loadPosts();
				// The list stays hidden until postsHandler's success case makes it visible; an
				// empty result only shows a toast, so the list then remains hidden.
				listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_to_refresh:
			clickToRefresh.setVisibility(View.GONE);
			clickToRefreshText.setVisibility(View.GONE);
			// The prompt's meaning follows loadState as set by the handler that showed it; a retry
			// only loads when nothing has been shown yet.
			if (loadState == 0) {
				if (postsData == null) {
					loadPosts();
				}
			} else if (loadState == 1) {
				onBackClick();
			} else {
				startLoginForResult(201);
			}
			break;
		case R.id.plate_forum_list:
			showPlateForums();
			break;
		case R.id.plate_theme_list:// 跳转到主题分类页面（主题列表）
			showPlateThemes();
			break;
		case R.id.plate_sub:// 跳转到子版块页面
			showPlateSubs();
			break;
		case R.id.post_list_back:
			onBackClick();
			break;
		case R.id.post_list_title:
			PopupMenuUtil.showSelectDropdown(context, titleBar, tabTitles,
					plateSelectListener, plateIndex);
			break;
		case R.id.post_list_save:// 收藏或取消收藏

			// Favorite state is not known until the list has loaded.
			if (loading) {
				showLongToast(R.string.get_data_before);
				return;
			}

			// An empty token counts as logged out; login uses code 201 so onActivityResult reloads
			// the list afterwards.
			if ("".equals(AppPrefs.getToken(context))) {
				showShortToast(R.string.login_tip);
				startLoginForResult(201);
				return;
			}
			//收藏或取消收藏
			if (isFav) {//已被收藏
				FavoriteManager favoriteManager = FavoriteManager.getInstance();
				favoriteManager.setContext(context);
				List<String> deleteIds = new ArrayList<String>();
				deleteIds.add(favId);
				favoriteManager.deleteFavorites(collectHandler, deleteIds);
			} else {//未被收藏
				FavoriteManager favoriteManager = FavoriteManager.getInstance();
				favoriteManager.setContext(context);
				favoriteManager.favForum(collectHandler, fid);
			}
			break;
		// 发帖子
		case R.id.post_list_write_post:
			if (loading) {
				showLongToast(R.string.get_data_before);
				return;
			}
			if ("".equals(AppPrefs.getToken(context))) {
				startLoginForResult(201);
			} else {// 整个版块的意思
				// The forum title travels as "path" and typeid is always empty, so a post targets
				// the whole forum; code 213 refreshes the list on return.
				Intent intent = new Intent(context, PostMsgActivity.class);
				intent.putExtra("path", title);
				intent.putExtra("fid", fid);
				intent.putExtra("typeid", "");
				activity.startActivityForResult(intent, 213);
				slideInTransition();
			}
			break;
		case R.id.load_layout:
			// Tapping the loading overlay retries the first-page load.
			loadPosts();
			break;
		case R.id.login_hint:
			startLoginForResult(201);
			break;
		}

	}

	/**
	 * 跳转到主题分类页面（主题列表）
	 */
	private void showPlateThemes() {
		Intent intent = new Intent(context, PlateThemeActivity.class);
		Bundle bundle = new Bundle();
		// More than one entry is required; plateSelectListener uses the same limit by rejecting
		// fewer than two.
		if (threadTypes.size() > 1) {
			// The list is sent as the text produced by toString, not as a list extra.
			String theme = threadTypes.toString();
			intent.putExtra("title", title);
			bundle.putString("plateTheme", theme);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 204);
			slideInTransition();
		} else {
			showShortToast(R.string.no_plate_theme);
		}
	}

	/**
	 * 跳转到子版块页面
	 */
	private void showPlateSubs() {
		Intent intent = new Intent(context, PlateSubActivity.class);
		Bundle bundle = new Bundle();
		// Needs at least one sub-forum; the category list is sent too, both as toString text.
		if (subForumList.size() < 1) {
			showShortToast(R.string.no_sub_forum_yet);
		} else {
			String plateSubList = subForumList.toString();
			intent.putExtra("title", title);
			bundle.putString("themelist", threadTypes.toString());
			bundle.putString("plateSub", plateSubList);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 204);
			slideInTransition();
		}
	}

	private void showPlateForums() {
		fromPlateList = true;
		// With a snapshot, the base forum is restored and its first page replayed through
		// postsHandler's success case; without one, firstLoad is set so the fresh base-forum load
		// becomes the snapshot.
		if (cachedPostsData != null) {
			typeId = "";
			title = cachedTitle;
			titleText.setText(title);
			fid = baseFid;
			page = "1";
			Message message = new Message();
			message.what = 4;
			message.obj = cachedPostsData;
			postsHandler.sendMessage(message);
			listView.onRefreshComplete();
		} else {
			firstLoad = true;
			titleText.setText(cachedTitle);
			typeId = "";
			page = "1";
			postsManager.init(context, baseFid);
			postsManager.loadThreadList(postsHandler, page, typeId);
			listView.onRefreshComplete();
		}
	}

	/**
	 * 帖子列表项被点击后，到帖子详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 帖子被点击后更换标题字体颜色
		PostsBean postsBean = (PostsBean) adapter
				.getRow(position - 1).get("pb");
		Map<String, Object> item = adapter.getRow(position - 1);
		// isClick is stored in the row map, so the color change is done once per row.
		if (!(Boolean) item.get("isClick")) {
			item.put("isClick", true);
			TextView title = (TextView) view.findViewById(R.id.post_title);
			title.setTextColor(context.getResources().getColor(
					R.color.post_title_click));
		}

		// 往缓存中保存数据
		CacheBean cacheBean = new CacheBean();
		// The cache key is the API base URL followed by "tid=" and the thread id, with the row
		// bean's text as data and type "read"; trimCache is then called for that type.
		cacheBean.setCid(new StringBuilder(String.valueOf(ApiPaths.getBaseUrl()))
				.append("tid=").append(postsBean.getTid()).toString());
		cacheBean.setJsonData(postsBean.toString());
		cacheBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cacheBean.setType("read");
		CacheStore.saveCache(context, cacheBean);
		CacheStore.trimCache(context, 21,
				new String[] { "read" });

		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		// Collects every loaded thread's id and subject in adapter order, so the detail page can
		// move through the whole list starting at the tapped index.
		for (Map<String, Object> mapSub : adapter.getData()) {
			PostsBean pb = (PostsBean) mapSub.get("pb");
			tids.add(pb.getTid());
			titleNameList.add(pb.getSubject());
		}

		Intent intent = new Intent(context, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids", tids);
		intent.putStringArrayListExtra("titleNameList", titleNameList);
		intent.putExtra("position", position - 1);
		intent.putExtra("plateName", cachedTitle);

		activity.startActivity(intent);
		slideInTransition();

	}

	/**
	 * Index of the selected dropdown entry in tabTitles: 0 thread list, 1 sub-forums, 2
	 * categories.
	 */
	int plateIndex = 0;

	/**
	 * 菜单选择项更变的监听
	 */
	PopupMenuUtil.OnMenuItemSelectedListener plateSelectListener = new PopupMenuUtil.OnMenuItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			// Reselecting the current entry does nothing; plateIndex and the title change only
			// when the switch is allowed, before the target page opens.
			if (plateIndex != index) {
				if (loading) {
					showLongToast(R.string.get_data_before);
				} else if (index == 1 && subForumList.size() < 1) {
					showShortToast(R.string.no_sub_forum_yet);
				} else if (index == 2 && threadTypes.size() < 2) {
					showShortToast(R.string.no_plate_theme);
				} else {
					plateIndex = index;
					titleText.setText(tabTitles.get(index));
					switch (index) {
					case 0:
						showPlateForums();
						break;
					case 1:
						showPlateSubs();
						break;
					case 2:
						showPlateThemes();
						break;
					}
				}
			}

		}
	};

	/**
	 * 加载帖子列表完成后的handler
	 */
	private Handler postsHandler = new Handler() {
		// Serves loadPosts and snapshot replays. Codes: 1 shows the overlay, 4 is success, 2 and 5
		// are load failures, 6 and 16 need login, 7 carries a server message in obj.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 4:
				hideLoading();
				postsData = (PostsDataBean) msg.obj;
				// 当前页码
				page = postsData.getPageinfo().getNowPage();
				threadTypes = postsData.getThreadtypes();
				// Clearing loading here unlocks favoriting, composing and the title menu.
				loading = false;
				subForumList = postsData.getSubforumlist();
				if (firstLoad) {// 保存第一次的内容
					cachedPostsData = postsData;
					cachedTitle = title;
					firstLoad = false;
				}
				// An empty list keeps the adapter's previous rows and the list's visibility, and
				// only toasts.
				if (postsData.getForumlist().size() > 0) {
					if (adapter == null) {
						adapter = new ForumPostsAdapter(context,
								postsData.getForumlist());
						listView.setPostsAdapter(adapter);
					} else {
						adapter.setData(postsData.getForumlist());
					}
					// Scrolls to the top because the rows may belong to a different forum or
					// filter.
					listView.setSelection(0);
					listView.setVisibility(View.VISIBLE);
				} else {
					showShortToast(R.string.no_threads_yet);
				}
				break;
			case 2:
				hideLoading();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.no_data_and_click);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
					// loadState 0 makes the prompt retry loadPosts.
					loadState = 0;
				} else {
					showShortToast(R.string.no_net_and_check);
				}
				break;
			case 5:
				hideLoading();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.no_data_and_click);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
					loadState = 0;
				} else {
					showShortToast(R.string.no_net_and_check);
				}
				break;
			case 6:
				hideLoading();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.login);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
					// loadState 2 turns the prompt into a login button using code 201.
					loadState = 2;
				} else {
					showShortToast(R.string.load_error_tv);
				}
				break;
			case 7:
				hideLoading();
				// 自定义错误提示
				String fastLogin = (String) msg.obj;
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.back_to_the_previous_level);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(fastLogin);
					// loadState 1 makes the prompt go back; the server's text is shown as the
					// reason.
					loadState = 1;
				} else {
					showShortToast(fastLogin);
				}
				break;
			// 需要登录
			case 16:
				hideLoading();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.login);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.login_tip);
					loadState = 2;
				} else {
					showShortToast(R.string.login_tip);
				}
				break;
			}
		}
	};

	/**
	 * 收藏列表handler
	 */
	public Handler favHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// 成功加载数据
				favData = (FavDataBean) msg.obj;
				updateFavoriteState();
				break;
			case 7:
				// Any failure or login-required reply treats the forum as not a favorite.
				favData = null;
				isFav = false;
				saveButton.setImageResource(R.drawable.bar_ic_collect);
				break;
			case 8:
				favData = null;
				isFav = false;
				saveButton.setImageResource(R.drawable.bar_ic_collect);
				break;
			case 16:
				favData = null;
				isFav = false;
				saveButton.setImageResource(R.drawable.bar_ic_collect);
				break;
			}
		}
	};

	/**
	 * 收藏或取消收藏的handler
	 */
	private Handler collectHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Case 1 flips the icon ahead of the result, based on isFav; isFav itself changes only
			// when updateFavoriteState runs.
			switch (msg.what) {
			case 1:
				if (isFav) {
					showShortToast(R.string.del_saving);
					saveButton.setImageResource(R.drawable.bar_ic_collect);
				} else {
					showShortToast(R.string.saving);
					saveButton.setImageResource(R.drawable.bar_ic_collect_sel);
				}
				break;
			case 2:
				showLoadError();
				break;
			case 4: {
				String fav = (String) msg.obj;
				showShortToast(fav);
				break;
			}
			case 5:
				showShortToast(R.string.collect_error);
				break;
			case 6:
				showShortToast(R.string.collect_error);
				break;
			case 7: {
				String text = (String) msg.obj;
				showShortToast(text);
				break;
			}
			case 16:
				showShortToast(R.string.login_tip);
				startLoginForResult(201);
				break;
			case 4100: {
				String fav = (String) msg.obj;
				showShortToast(fav);
				break;
			}
			case 4101:
				showShortToast(R.string.collect_error);
				break;
			case 4102:
				showShortToast(R.string.collect_error);
				break;
			case 4103: {
				String text = (String) msg.obj;
				showShortToast(text);
				break;
			}
			}
			// Runs after every reply, including case 1, so the icon and isFav are rebuilt from the
			// server's favorites list.
			loadFavorites();
		}
	};

	/**
	 * 帖子列表的下拉刷新handler
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				postsData = (PostsDataBean) msg.obj;
				// Set to "1" rather than read from page info, since refreshListener always
				// requests page "1".
				page = "1";
				if (adapter == null) {
					adapter = new ForumPostsAdapter(context,
							postsData.getForumlist());
					listView.setPostsAdapter(adapter);
				} else {
					adapter.setData(postsData.getForumlist());
				}
				listView.onRefreshComplete();
				break;

			case 2:
				listView.onRefreshComplete();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.no_data_and_click);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
					loadState = 0;
				} else {
					showShortToast(R.string.no_net_and_check);
				}
				break;
			case 5:
				listView.onRefreshComplete();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.no_data_and_click);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
					loadState = 0;
				} else {
					showShortToast(R.string.no_net_and_check);
				}
				break;
			case 6:
				listView.onRefreshComplete();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.login);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
					loadState = 2;
				} else {
					showShortToast(R.string.load_error_tv);
				}
				break;
			case 7:
				listView.onRefreshComplete();
				// 自定义错误提示
				String fastLogin = (String) msg.obj;
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.back_to_the_previous_level);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(fastLogin);
					loadState = 1;
				} else {
					showShortToast(fastLogin);
				}
				break;
			// 需要登录
			case 16:
				listView.onRefreshComplete();
				// 首次加载失败，跳转到加载提示页面
				if (postsData == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefresh.setText(R.string.login);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.login_tip);
					loadState = 2;
				} else {
					showShortToast(R.string.login_tip);
				}
				break;
			}

		}
	};

	/**
	 * 帖子列表加载更多handler
	 */
	private Handler loadMoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				PostsDataBean data = (PostsDataBean) msg.obj;
				page = data.getPageinfo().getNowPage();
				if (postsData != null) {
					// New rows are appended to the shown list and the page info replaced, so the
					// next onLoadMore compares against the new total.
					postsData.getForumlist().addAll(data.getForumlist());
					postsData.setPageinfo(data.getPageinfo());
					adapter.setData(postsData.getForumlist());
				} else {
					postsData = data;
					adapter = new ForumPostsAdapter(context,
							postsData.getForumlist());
					listView.setPostsAdapter(adapter);
				}
				listView.onLoadMoreComplete();
				break;

			case 2:
				listView.onLoadMoreFailed();
				break;
			case 5:
				listView.onLoadMoreFailed();
				break;
			case 6:
				listView.onLoadMoreFailed();
				showShortToast(R.string.load_error_tv);
				break;
			case 7:
				listView.onLoadMoreFailed();
				showShortToast((String) msg.obj);
				break;
			case 16:
				listView.onLoadMoreFailed();
				showShortToast(R.string.login_tip);
				break;
			}
		}
	};

	/**
	 * 帖子列表下拉刷新监听
	 */
	private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Page resets to "1" before the request; results go to refreshHandler, so a refresh
			// never updates the snapshot.
			page = "1";
			postsManager.init(context, fid);
			postsManager.loadThreadList(refreshHandler, page, typeId);
		}
	};

	/**
	 * 帖子列表加载更多监听
	 */
	private PullToRefreshPostsListView.OnLoadMoreListener loadMoreListener = new PullToRefreshPostsListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Example: page "2" of total "5" requests page "3"; at page "5" of "5" the list shows
			// no more. The local page shadows the field, which is read through PostListPage.this.
			int total = Integer
					.parseInt(postsData.getPageinfo().getTotalPage());
			int page = Integer.parseInt(PostListPage.this.page);
			if (page < total) {
				postsManager.init(context, fid);
				postsManager.loadThreadList(loadMoreHandler,
						String.valueOf(page + 1), typeId);
			} else {
				listView.showNoMore();
			}
		}
	};
	/**
	 * 下拉状态监听
	 */
	private PullToRefreshPostsListView.OnLevelChangeListener refreshStateListener = new PullToRefreshPostsListView.OnLevelChangeListener() {
		@Override
		public void onLevelChange(int fx) {
			// Forwards the pull level to postsHandler as message code 4098 for level 1 and 4097
			// otherwise.
			if (fx == 1) {
				postsHandler.sendEmptyMessage(4098);
			} else {
				postsHandler.sendEmptyMessage(4097);
			}
		}
	};

}
