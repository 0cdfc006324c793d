/*
 * Shows forum categories in an expandable list, either all forums or the user's favorites, with a
 * search bar and pull-to-refresh. ForumListLoader reports through one of two Handlers: `handler`
 * for all forums and `favoriteHandler` for favorites. On success each rebuilds the adapter from
 * the CatAndForumList and expands every group. A dropdown switches between the two modes and saves
 * the choice under "forum_type", while the search bar slides in and hands the typed keywords to
 * SearchActivity. Touch events on the list drive a pull state machine that moves the header by
 * changing its top padding. initView must run before any other method because it binds every view
 * and creates the animations.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity.PostsListActivity;
import com.torvivex.client.activity.SearchActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.config.TorvivexApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Forum list - shows all forums or favorite forums, with search and pull-to-refresh
 */
public class ForumListFragment extends BaseView implements View.OnTouchListener, AbsListView.OnScrollListener {
	/**
	 * Layout passed to initView; it also anchors the voice popup and carries the back-key
	 * listener.
	 */
	View rootView;
	/**
	 * Set by refreshForums so that the next successful all-forums load also resets the pull
	 * header; the handler clears it there.
	 */
	private boolean refreshRequested = false;
	/**
	 * Last loaded list. While it is null, load errors are shown in the in-page click-to-refresh
	 * area; once a list exists they become toasts and the list stays visible.
	 */
	CatAndForumList forumList = null;
	/**
	 * Style file name captured in initView and compared in onReload.
	 */
	private String currentTheme = null;
	private ExpandableListView forumExpandableList = null;
	private ForumExpandableAdapter forumAdapter = null;
	/**
	 * Parallel to childLists: childLists.get(g) holds the forums under groups.get(g), so both must
	 * come from the same CatAndForumList.
	 */
	private List<Map<String, String>> groups = null;
	private List<List<Map<String, String>>> childLists = null;
	View searchLayout = null;

	TextView typeText = null;
	ImageView searchButton = null;
	EditText searchInput = null;
	ImageView searchBackButton = null;
	ImageView searchVoiceButton = null;
	TextView searchWindow = null;

	/**
	 * Makes the search button either open the bar or submit the query.
	 */
	private boolean isSearchShowing = false;
	/**
	 * Index into typeNames: 0 means all forums, 1 means favorites.
	 */
	private int typeIndex = 0;
	List<String> typeNames = new ArrayList<String>();

	// Voice input
	SpeechInputHelper voiceInput = null;

	TranslateAnimation slideInAnimation = null;
	TranslateAnimation slideOutAnimation = null;

	/**
	 * Epoch milliseconds when the last load started. showFavorites sets it only when a login token
	 * exists.
	 */
	private long lastRefreshTime = 0;

	/**
	 * Picking the entry that is already current does nothing. Index 0 loads all forums and any
	 * other index shows favorites.
	 */
	PopupMenuUtil.OnMenuItemSelectedListener typeSelectListener = new PopupMenuUtil.OnMenuItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			if (typeIndex != index) {
				typeIndex = index;
				typeText.setText(typeNames.get(index));
				if (index == 0) {
					loadAllForums();
				} else {
					showFavorites();
				}
			}
		}
	};

	/**
	 * Receives results from the all-forums loader. The no-argument Handler binds to the Looper of
	 * the thread that builds this object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// loading started
			case 1:
				showLoading();
				break;

			// forum list loaded
			case 4:
				hideLoading();
				// Only a pull refresh sets the flag, so a plain load does not touch the header
				// state here.
				if (refreshRequested) {
					finishRefresh();
					refreshRequested = false;
				}
				forumExpandableList.setVisibility(View.VISIBLE);
				forumList = (CatAndForumList) msg.obj;
				groups = forumList.getGroup();
				childLists = forumList.getChilds();
				// Maps group key "g" to R.id.groupto and child keys "title" and "todayposts" to
				// the two child text views. A new adapter replaces the old one on every load.
				forumAdapter = new ForumExpandableAdapter(context, groups,
						R.layout.group, new String[]{"g"},
						new int[]{R.id.groupto}, childLists,
						R.layout.child,
						new String[]{"title", "todayposts"}, new int[]{
								R.id.childname, R.id.todayposts},
						forumExpandableList);
				forumExpandableList.setAdapter(forumAdapter);
				// Expands every group so all forums are visible without tapping a category.
				for (int i = 0; i < groups.size(); i++) {
					forumExpandableList.expandGroup(i);
				}
				break;

			// no forums
			case 4104:
				hideLoading();
				if (forumList == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.no_plate_yet);
				} else {
					showShortToast(R.string.no_plate_yet);
				}
				// Resets the header to DONE even when the load did not start from a pull.
				finishRefresh();
				break;

			// error with message text
			case 5:
				hideLoading();
				String errorTip = (String) msg.obj;
				if (forumList == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(errorTip);
				} else {
					showShortToast(errorTip);
				}
				finishRefresh();
				break;

			case 6:
				showShortToast(R.string.forum_list_load_error);
				break;

			// no network
			case 2:
				hideLoading();
				if (forumList == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
				} else {
					showShortToast(R.string.no_net_and_check);
				}
				finishRefresh();
				break;

			// refresh finished
			case 3:
				finishRefresh();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives favorite-forum results. Its codes differ from handler: here 5 means no network and
	 * 8 carries error text. Its success case does not check refreshRequested.
	 */
	public Handler favoriteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// loading started
			case 1:
				showLoading();
				break;

			// no network
			case 2:
				hideLoading();
				if (forumList == null) {
					clickToRefresh.setVisibility(View.VISIBLE);
					clickToRefreshText.setVisibility(View.VISIBLE);
					clickToRefreshText.setText(R.string.load_error_tv);
				} else {
					showShortToast(R.string.no_net_and_check);
				}
				finishRefresh();
				break;

			// refresh finished
			case 3:
				finishRefresh();
				break;

			// favorite forums loaded
			case 4:
				hideLoading();
				forumExpandableList.setVisibility(View.VISIBLE);
				forumList = (CatAndForumList) msg.obj;
				groups = forumList.getGroup();
				childLists = forumList.getChilds();
				forumAdapter = new ForumExpandableAdapter(context, groups,
						R.layout.group, new String[]{"g"},
						new int[]{R.id.groupto}, childLists, R.layout.child,
						new String[]{"title", "todayposts"}, new int[]{
								R.id.childname, R.id.todayposts},
						forumExpandableList);
				forumExpandableList.setAdapter(forumAdapter);
				for (int i = 0; i < groups.size(); i++) {
					forumExpandableList.expandGroup(i);
				}
				break;

			// no favorites
			case 6:
			case 7:
				hideLoading();
				// Clearing the list makes later load errors in handler appear in the
				// click-to-refresh area instead of as toasts.
				forumList = null;
				showShortToast("没有收藏记录");
				break;

			// not logged in
			case 16:
				hideLoading();
				showShortToast(R.string.login_tip);
				// Request code 203 leads onActivityResult to call showFavorites again after a
				// successful login.
				startLoginForResult(203);
				forumList = null;
				forumExpandableList.setVisibility(View.GONE);
				break;

			// error with message text
			case 8:
				hideLoading();
				forumList = null;
				String errorTip = (String) msg.obj;
				showShortToast(errorTip);
				break;

			case 5:
				hideLoading();
				forumList = null;
				showShortToast(R.string.no_net_and_check);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Binds every view and listener, hides the pull header and applies the current theme. It does
	 * not start any load itself.
	 */
	public void initView(Context context, View rootView) {
		super.attach(context);
		this.rootView = rootView;

		clickToRefresh = (TextView) rootView.findViewById(R.id.click_to_refresh);
		clickToRefreshText = (TextView) rootView.findViewById(R.id.click_to_refresh_text);
		clickToRefresh.setOnClickListener(this);

		// Pull-to-refresh header
		pullDownRefreshLayout = (LinearLayout) rootView.findViewById(R.id.pull_down_refresh);
		headArrowImage = (ImageView) rootView.findViewById(R.id.head_arrowImageView);
		headArrowImage.setMinimumWidth(70);
		headArrowImage.setMinimumHeight(50);
		headProgressBar = (ProgressBar) rootView.findViewById(R.id.head_progressBar);
		headTipsText = (TextView) rootView.findViewById(R.id.head_tipsTextView);
		headLastUpdatedText = (TextView) rootView.findViewById(R.id.head_lastUpdatedTextView);

		// Calculate header height
		measureView(pullDownRefreshLayout);
		headHeight = pullDownRefreshLayout.getMeasuredHeight();
		pullDownRefreshLayout.setPadding(0, -1 * headHeight, 0, 0);
		pullDownRefreshLayout.invalidate();

		// Arrow animations
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);

		topBar = (LinearLayout) rootView.findViewById(R.id.top_view);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.load_pb);
		loadingText = (TextView) rootView.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);

		// Underlined login hint, hidden at first. A tap starts login with request code 316.
		textRight = (TextView) rootView.findViewById(R.id.login_hint);
		textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textRight.setOnClickListener(this);
		textRight.setVisibility(View.GONE);

		forumExpandableList = (ExpandableListView) rootView.findViewById(
				R.id.home_expandableListView);
		forumExpandableList.setOnChildClickListener(childClickListener);
		// onTouch drives the pull gesture, and onScroll records firstVisibleItem so a pull only
		// starts at the top of the list.
		forumExpandableList.setOnTouchListener(this);
		forumExpandableList.setOnScrollListener(this);
		forumExpandableList.setFocusable(false);

		// Forum type selector and search bar
		contentView = rootView.findViewById(R.id.main_forum_bar_layout);
		searchLayout = rootView.findViewById(R.id.main_forum_bar_search_layout);
		searchButton = (ImageView) rootView.findViewById(R.id.main_forum_bar_search_btn);
		searchButton.setOnClickListener(this);
		typeText = (TextView) rootView.findViewById(R.id.main_forum_bar_type_text);
		typeText.setOnClickListener(this);
		searchInput = (EditText) rootView.findViewById(R.id.main_forum_bar_search_input_text);
		searchBackButton = (ImageView) rootView.findViewById(R.id.main_forum_bar_search_back);
		searchBackButton.setOnClickListener(this);
		searchVoiceButton = (ImageView) rootView.findViewById(R.id.main_forum_bar_search_voice);
		searchVoiceButton.setOnClickListener(this);
		searchWindow = (TextView) rootView.findViewById(R.id.main_forum_search_window);
		searchWindow.setVisibility(View.GONE);
		searchWindow.setOnClickListener(this);

		// The back key always closes the search bar and consumes the event, whether or not search
		// is showing.
		rootView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideSearch();
					return true;
				}
				return false;
			}
		});

		// Order must match typeIndex: position 0 is all forums, position 1 is favorites.
		typeNames.add("全部版块");
		typeNames.add("收藏版块");

		// Registers for theme changes, then calls onReload once to apply the current theme
		// immediately.
		ThemeResources2.getInstance(context).getSettings().addListener(this);
		currentTheme = ThemeResources2.getInstance(context).getSettings().getStyleFile();
		onReload();

		// On 64-bit CPUs the voice button is hidden and voiceInput stays null, so its click case
		// cannot be reached.
		if (TorvivexApplication.is64BitCpu) {
			searchVoiceButton.setVisibility(View.GONE);
		} else {
			voiceInput = new SpeechInputHelper(context, searchInput);
		}
		initAnimations();
	}

	/**
	 * Runs the base reload, then records the new style file name if it changed.
	 */
	@Override
	public void onReload() {
		super.onReload();
		if (!ThemeResources2.getInstance(context).getSettings().getStyleFile().equals(currentTheme)) {
			currentTheme = ThemeResources2.getInstance(context).getSettings().getStyleFile();
		}
	}

	/**
	 * Hides the list until a success message shows it again, resets the selector to "all", starts
	 * the load and saves "forum" as the chosen type.
	 */
	public void loadAllForums() {
		forumExpandableList.setVisibility(View.GONE);
		typeIndex = 0;
		typeText.setText(typeNames.get(typeIndex));
		lastRefreshTime = System.currentTimeMillis();
		new ForumListLoader(context).loadForumList(handler);
		AppPrefs.saveSetting(context, "forum_type", "forum");
	}

	/**
	 * Triggered by releasing a pull. The flag tells the handler's success case to call
	 * finishRefresh.
	 */
	public void refreshForums() {
		new ForumListLoader(context).refreshForumList(handler);
		refreshRequested = true;
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	/**
	 * Saves "fav" even before the login check. With an empty token it starts login with code 203,
	 * and a successful result reruns this method. Otherwise it requests page "1" of favorites.
	 */
	public void showFavorites() {
		AppPrefs.saveSetting(context, "forum_type", "fav");
		typeIndex = 1;
		typeText.setText(typeNames.get(typeIndex));
		forumExpandableList.setVisibility(View.GONE);
		if ("".equals(AppPrefs.getToken(context))) {
			startLoginForResult(203);
		} else {
			lastRefreshTime = System.currentTimeMillis();
			new ForumListLoader(context).loadFavoriteForums(favoriteHandler, "1");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.click_to_refresh:
			clickToRefresh.setVisibility(View.GONE);
			clickToRefreshText.setVisibility(View.GONE);
			loadAllForums();
			break;
		case R.id.load_layout:
			loadAllForums();
			break;
		case R.id.login_hint:
			startLoginForResult(316);
			break;
		// Once the bar is open, the same button submits the search.
		case R.id.main_forum_bar_search_btn:
			if (isSearchShowing) {
				doSearch();
			} else {
				showSearch();
			}
			break;
		case R.id.main_forum_bar_type_text:
			PopupMenuUtil.showSelectDropdown(context, contentView, typeNames, typeSelectListener, typeIndex);
			break;
		case R.id.main_forum_bar_search_back:
			hideSearch();
			break;
		case R.id.main_forum_bar_search_voice:
			// Opens the voice popup anchored at rootView and hides the soft keyboard.
			voiceInput.showPopup(rootView);
			KeyboardUtils.hideKeyboard(context, view);
			break;
		}
	}

	/**
	 * Sends the raw input as "keywords", even when it is empty. A RESULT_OK for code 601 closes
	 * the bar again.
	 */
	private void doSearch() {
		Intent intent = new Intent();
		intent.putExtra("keywords", searchInput.getText().toString());
		intent.setClass(context, SearchActivity.class);
		activity.startActivityForResult(intent, 601);
		slideInTransition();
	}

	/**
	 * Starts the slide-in animations on both views, then makes them visible and hides the type
	 * selector.
	 */
	private void showSearch() {
		isSearchShowing = true;
		searchLayout.startAnimation(slideInAnimation);
		searchWindow.startAnimation(slideInAnimation);
		searchLayout.setVisibility(View.VISIBLE);
		typeText.setVisibility(View.GONE);
		searchWindow.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the input, restores the type selector, plays the slide-out and hides the keyboard. It
	 * runs on the back key and after a search returns.
	 */
	public void hideSearch() {
		searchInput.setText("");
		isSearchShowing = false;
		searchLayout.setVisibility(View.GONE);
		typeText.setVisibility(View.VISIBLE);
		searchWindow.setVisibility(View.GONE);
		searchLayout.startAnimation(slideOutAnimation);
		searchWindow.startAnimation(slideOutAnimation);
		KeyboardUtils.hideKeyboard(context, searchInput);
	}

	public boolean isSearching() {
		return isSearchShowing;
	}

	/**
	 * Both animations move only along X, by one full width of the animated view, over 200 ms.
	 * Slide-in starts one width to the right and slide-out ends there.
	 */
	private void initAnimations() {
		slideInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slideInAnimation.setDuration(200);
		slideOutAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slideOutAnimation.setDuration(200);
	}

	/**
	 * Acts only on RESULT_OK. Code 316 hides the login hint and reloads all forums, 601 closes
	 * search, and 203 retries favorites.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 316) {
			textRight.setVisibility(View.GONE);
			loadAllForums();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 601) {
			hideSearch();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 203) {
			showFavorites();
		}
	}

	/**
	 * Keeps one highlighted row. The first click colours the row. Later clicks restore the
	 * previous row's selector background, colour the new row and remember it. It then reads "fid"
	 * and "title" at the same positions in childLists and opens that forum's posts.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if (selectedChildView == null) {
				selectedChildView = (RelativeLayout) v;
				selectedChildView.setBackgroundColor(context.getResources().getColor(R.color.child_press_true));
			} else {
				selectedChildView.setBackgroundResource(R.drawable.child_list_item_selector);
				v.setBackgroundColor(context.getResources().getColor(R.color.child_press_true));
				selectedChildView = (RelativeLayout) v;
			}
			forumAdapter.setSelected(groupPosition, childPosition);
			String fid = childLists.get(groupPosition).get(childPosition).get("fid");
			String title = childLists.get(groupPosition).get(childPosition).get("title");
			openPosts(fid, title);
			return true;
		}
	};

	/**
	 * Opens PostsListActivity for the given forum id and title.
	 */
	public void openPosts(String fid, String title) {
		Intent intent = new Intent(context, PostsListActivity.class);
		intent.putExtra("fid", fid);
		intent.putExtra("title", title);
		activity.startActivity(intent);
		slideInTransition();
	}

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private LinearLayout pullDownRefreshLayout;
	private ImageView headArrowImage;
	private ProgressBar headProgressBar;
	private TextView headTipsText;
	private TextView headLastUpdatedText;
	/**
	 * Measured header height. The drag distance divided by 3 is compared against it.
	 */
	private int headHeight;
	private int pullState = DONE;
	/**
	 * Updated by onScroll; a pull only starts while it is 0.
	 */
	private int firstVisibleItem;
	/**
	 * True while a gesture that began at the top of the list is tracked; touchStartY is where it
	 * began.
	 */
	private boolean isTouching;
	/**
	 * Set when the drag crosses into RELEASE_TO_REFRESH, so a later drop back to PULL_TO_REFRESH
	 * plays the rotate-down arrow. It is cleared on release and in updateHeaderState.
	 */
	private boolean releaseTriggered;
	private int touchStartY;
	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
	private TextView clickToRefresh;
	private TextView clickToRefreshText;

	private RelativeLayout selectedChildView;

	/**
	 * Returns false so the list still handles scrolling and clicks itself.
	 */
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0 && !isTouching) {
				isTouching = true;
				touchStartY = (int) ev.getY();
			}
			break;

		// The PULL_TO_REFRESH check runs first and may set DONE, so the next check only sees a
		// real release state. Releasing past the threshold shows REFRESHING and starts the
		// refresh.
		case MotionEvent.ACTION_UP:
			if (pullState == REFRESHING || pullState == LOADING) {
				// Already refreshing, ignore
			} else if (pullState == PULL_TO_REFRESH) {
				pullState = DONE;
				updateHeaderState();
			}
			if (pullState == RELEASE_TO_REFRESH) {
				pullState = REFRESHING;
				updateHeaderState();
				refreshForums();
			}
			isTouching = false;
			releaseTriggered = false;
			break;

		// Example with headHeight 60: reaching RELEASE_TO_REFRESH needs a 180 px drag, since 180 /
		// 3 = 60. A 90 px drag gives padding 30 - 60 = -30, so half the header shows. Integer
		// division truncates.
		case MotionEvent.ACTION_MOVE:
			int eventY = (int) ev.getY();

			// Handles a gesture that reaches the top only while moving: tracking starts from this
			// event.
			if (!isTouching && firstVisibleItem == 0) {
				isTouching = true;
				touchStartY = eventY;
			}

			if (pullState != REFRESHING && isTouching && pullState != LOADING) {
				// Dropping below the threshold while still below the start point returns to
				// PULL_TO_REFRESH. Moving back to the start point or above collapses to DONE.
				if (pullState == RELEASE_TO_REFRESH) {
					if (((eventY - touchStartY) / 3 < headHeight)
							&& (eventY - touchStartY > 0)) {
						pullState = PULL_TO_REFRESH;
						updateHeaderState();
					} else if (eventY - touchStartY <= 0) {
						pullState = DONE;
						updateHeaderState();
					}
				}

				if (pullState == PULL_TO_REFRESH) {
					if ((eventY - touchStartY) / 3 >= headHeight) {
						pullState = RELEASE_TO_REFRESH;
						releaseTriggered = true;
						updateHeaderState();
					} else if (eventY - touchStartY <= 0) {
						pullState = DONE;
						updateHeaderState();
					}
				}

				// Any downward drag from DONE enters PULL_TO_REFRESH, so the padding update below
				// already applies in this event.
				if (pullState == DONE && eventY - touchStartY > 0) {
					pullState = PULL_TO_REFRESH;
					updateHeaderState();
				}

				// Both branches compute the same padding, -headHeight + drag / 3, and the header
				// follows the finger at a third of its speed.
				if (pullState == PULL_TO_REFRESH) {
					pullDownRefreshLayout.setPadding(0, -1 * headHeight + (eventY - touchStartY) / 3, 0, 0);
				}

				if (pullState == RELEASE_TO_REFRESH) {
					pullDownRefreshLayout.setPadding(0, (eventY - touchStartY) / 3 - headHeight, 0, 0);
				}
			}
			break;
		}
		return false;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Measures a view before layout so getMeasuredHeight is valid in initView. Missing
	 * LayoutParams default to MATCH_PARENT by WRAP_CONTENT. A positive fixed height is measured
	 * EXACTLY; otherwise the height is UNSPECIFIED, so the content decides it.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(
					lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Draws the header for the current pullState. Only REFRESHING and DONE set padding: 0 shows
	 * the header and -headHeight hides it. During a drag, onTouch sets the padding.
	 */
	private void updateHeaderState() {
		switch (pullState) {
		case RELEASE_TO_REFRESH:
			headArrowImage.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			headTipsText.setVisibility(View.VISIBLE);
			headLastUpdatedText.setVisibility(View.VISIBLE);
			headArrowImage.clearAnimation();
			headArrowImage.startAnimation(rotateUpAnimation);
			headTipsText.setText(context.getResources().getString(R.string.release_to_refresh));
			break;

		case PULL_TO_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			headTipsText.setVisibility(View.VISIBLE);
			headLastUpdatedText.setVisibility(View.VISIBLE);
			headArrowImage.clearAnimation();
			headArrowImage.setVisibility(View.VISIBLE);
			// The rotate-down animation plays only when coming back from the release state;
			// otherwise the arrow stays still.
			if (releaseTriggered) {
				releaseTriggered = false;
				headArrowImage.clearAnimation();
				headArrowImage.startAnimation(rotateDownAnimation);
				headTipsText.setText(context.getResources().getString(R.string.pull_down_refresh));
			} else {
				headTipsText.setText(context.getResources().getString(R.string.pull_down_refresh));
			}
			break;

		case REFRESHING:
			pullDownRefreshLayout.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			headArrowImage.clearAnimation();
			headArrowImage.setVisibility(View.GONE);
			headTipsText.setText(context.getResources().getString(R.string.refresh_ing));
			headLastUpdatedText.setVisibility(View.VISIBLE);
			break;

		case DONE:
			pullDownRefreshLayout.setPadding(0, -1 * headHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			headArrowImage.clearAnimation();
			headArrowImage.setImageResource(R.drawable.arrow);
			headTipsText.setText(context.getResources().getString(R.string.pull_down_refresh));
			headLastUpdatedText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Called from handler messages after a load or refresh. It stamps the last-updated text with
	 * the current local time and collapses the header to DONE.
	 */
	public void finishRefresh() {
		pullState = DONE;
		headLastUpdatedText.setText(context.getResources().getString(R.string.lately_refresh) + new Date().toLocaleString());
		updateHeaderState();
	}
}
