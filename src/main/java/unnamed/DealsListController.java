/*
 * Drives a deals list screen: the loader fetches the list for plateId and replies through the
 * handler, which switches between loading, list and error states. Search replies come through the
 * same handler, and the nearby mode gets the device location from a LocationHelper, sorts indexes
 * into items by distance and posts them to the handler as well. The loading flag gates the search
 * and location buttons, items stays the base list that nearby mode indexes into, and destroyed
 * makes the handler ignore late replies once unregister has run. An item click records the item as
 * read in CacheStore and opens one of three activities chosen by the item's type.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity.DealsContentActivity;
import com.torvivex.client.activity.PostsListActivity;
import com.torvivex.client.activity.ThreadDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bean.PlazaListBean;

import java.util.ArrayList;
import java.util.List;

public class DealsListController extends BaseView implements
		OnItemClickListener {
	View rootView = null;
	// title bar
	View titleBar = null;
	TextView titleText = null;
	ImageView backButton = null;
	ImageView searchButton = null;
	ImageView locationButton = null;

	// search bar
	View searchBar = null;
	EditText searchInput = null;
	ImageView searchSubmitButton = null;

	// deals list
	ListView listView = null;
	View statusBar = null;
	private TextView refreshButton;
	private TextView refreshText;
	private TextView loadResultText;

	PlazaListLoader loader = null;
	String plateId = null;
	String plateName = null;
	DealsListAdapter adapter = null;

	/**
	 * Starts true and stays true until a reply reaches showList or showError; while it is true,
	 * clicks on the location and search title buttons do nothing.
	 */
	boolean loading = true;
	/**
	 * Set only by unregister; after that every handler message returns early, so replies that come
	 * back after the screen is torn down touch no views.
	 */
	boolean destroyed = false;

	/**
	 * items holds the last full load and is the list that nearbyItems indexes into; searchResults
	 * keeps the last search reply, but back navigation and clearing the search text restore items,
	 * not searchResults.
	 */
	List<PlazaItemBean> items = null;
	List<PlazaItemBean> searchResults = null;
	boolean showingNearby = false;

	private LocationHelper locationService = null;
	/**
	 * When non-null, holds indexes into items sorted by distance, and onItemClick reads positions
	 * through it; case 261 clears it whenever items is replaced, so old indexes never point into a
	 * new list.
	 */
	List<NearbyItem> nearbyItems = null;

	public DealsListController(Activity context) {
		super.attach(context);

		loader = new PlazaListLoader(context);
	}

	public void initViews(View rootView, String plateName, String plateId) {
		this.rootView = rootView;
		this.plateId = plateId;
		this.plateName = plateName;

		// titlebar
		titleBar = rootView.findViewById(R.id.deals_list_title_bar);
		titleText = (TextView) rootView.findViewById(R.id.deals_list_title_text);
		titleText.setText(plateName);
		backButton = (ImageView) rootView.findViewById(R.id.deals_list_title_back);
		backButton.setOnClickListener(this);
		searchButton = (ImageView) rootView.findViewById(R.id.deals_list_title_search);
		searchButton.setOnClickListener(this);
		locationButton = (ImageView) rootView.findViewById(R.id.deals_list_title_location);
		locationButton.setOnClickListener(this);

		refreshButton = (TextView) rootView.findViewById(R.id.click_to_refresh);
		refreshText = (TextView) rootView.findViewById(R.id.click_to_refresh_text);
		refreshButton.setOnClickListener(this);
		loadResultText = (TextView) rootView.findViewById(R.id.deals_list_load_data_result);

		// search bar
		searchBar = rootView.findViewById(R.id.deals_list_search_bar_view);
		searchBar.setVisibility(View.GONE);
		searchInput = (EditText) rootView
				.findViewById(R.id.deals_list_search_bar_input);
		searchInput.addTextChangedListener(searchWatcher);
		searchSubmitButton = (ImageView) rootView
				.findViewById(R.id.deals_list_search_bar_tosearch);
		searchSubmitButton.setOnClickListener(this);

		// deals list
		listView = (ListView) rootView.findViewById(R.id.deals_list_listView);
		listView.setVisibility(View.GONE);

		statusBar = rootView.findViewById(R.id.deals_list_load_data_status_bar);

		skinManager.getSettings().addListener(this);
		// Runs before the adapter exists, so the handler's adapter.setData calls rely on the
		// loader's reply being handled only after this method has assigned adapter.
		onReload();

		loadData();

		adapter = new DealsListAdapter(context, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Puts the screen into its loading state and disables search until the handler receives a
	 * reply.
	 */
	public void loadData() {
		loading = true;
		loader.loadPlazaList(handler, plateId);
		showLoading(context.getResources().getString(R.string.load_ing));
		//title bar
		disableSearchButton();
	}
	
	/**
	 * 对比 缓存中存储的被点击过的帖子列表 id列表
	 *
	 */
	public void refreshReadState() {
		// Marks an item as read when CacheStore has an entry under the plaza list path plus the
		// item id, which is the same key onItemClick saves. Passing nearbyItems back to the
		// adapter keeps the distance order when nearby mode is showing.
		List<PlazaItemBean> items = adapter.getItems();
		if (items != null) {
			for (PlazaItemBean item: items) {
				if ( CacheStore.getCache(context,ApiPaths.getPath("plazaListPath")+item.getId()) != null) {
					item.setIsRead(true);
				}
				else {
					item.setIsRead(false);
				}
			}
			adapter.setData(items,nearbyItems);
		}
	}

	/**
	 * Receives every reply from the loader and from the location listener; the what codes seen
	 * here decide which state the screen enters.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}

			switch (msg.what) {
			// Full list loaded. items keeps it as the base list that nearby mode indexes into; the
			// list shown is no longer a nearby one.
			case 261:
				PlazaListBean data = (PlazaListBean) msg.obj;
				showList();
				// An empty or null list counts as no data, and items keeps its previous value in
				// that case.
				if (data != null && data.getData() != null && data.getData().size() != 0) {
					items = data.getData();
					nearbyItems = null;
					adapter.setData(items, null);
					
				} else {
					showError(context.getResources().getString(R.string.no_data));
				}

				break;
			// Load failure: shows the refresh prompt with the error text but leaves the list's
			// visibility as it was.
			case 2:

				showError(context.getResources().getString(R.string.load_error_tv));

				break;
			// Search reply: the results replace the adapter's data, but not items, so clearing the
			// search text or leaving nearby mode goes back to the full list.
			case 517:
				PlazaListBean searchData = (PlazaListBean) msg.obj;
				showList();
				if (searchData != null && searchData.getData() != null
						&& searchData.getData().size() != 0) {
					searchResults = searchData.getData();
					adapter.setData(searchResults, null);

				} else {
					showError(context.getResources().getString(R.string.search_no_data));
					listView.setVisibility(View.GONE);
				}
				break;

			// Shows the no-result text. showList runs first, so the list is visible again under
			// the message.
			case 514:
				showList();
				showError(context.getResources().getString(R.string.search_no_data));
				break;

			// Nearby reply from the location listener. The adapter gets the full items list plus
			// the distance ordering, so nothing is copied and each NearbyItem index selects an
			// entry of items.
			case 769:
				showList();
				showingNearby = true;
				titleText.setText("附近信息");
				nearbyItems = (List<NearbyItem>) msg.obj;

				if (nearbyItems != null && nearbyItems.size() != 0) {
					adapter.setData(items, nearbyItems);
				} else {

					showError("没有找到附近的信息");
					listView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	private void disableSearchButton() {
		searchButton.setEnabled(false);
	}


	/**
	 * showList, showError and showLoading each reset the search button and the loading flag, so
	 * every reply path re-enables search and location.
	 */
	private void showList() {
		//title bar
		searchButton.setEnabled(true);
		
		loading = false;
		listView.setVisibility(View.VISIBLE);
		statusBar.setVisibility(View.GONE);
	}

	private void showError(String errStr) {
		//title bar
		searchButton.setEnabled(true);

		loading = false;
		statusBar.setVisibility(View.GONE);

		refreshText.setVisibility(View.VISIBLE);
		refreshText.setText(errStr);
		refreshButton.setVisibility(View.VISIBLE);
	}
	
	private void showLoading(String txt) {
		//title bar
		disableSearchButton();
		
		loading = true;
		statusBar.setVisibility(View.VISIBLE);
		loadResultText.setText(txt);
		
		listView.setVisibility(View.GONE);
		
		refreshButton.setVisibility(View.GONE);
		refreshText.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_to_refresh:
			refreshButton.setVisibility(View.GONE);
			refreshText.setVisibility(View.GONE);
			showLoading(context.getResources().getString(R.string.load_ing));
			loadData();
			break;
		case R.id.deals_list_title_back:
			// In nearby mode, back restores the full list and the buttons hidden by
			// startNearbySearch instead of leaving the screen; an empty items list falls back to
			// the no-data prompt.
			if(showingNearby){
				showingNearby = false;
				nearbyItems = null;
				titleText.setText(plateName);
				locationButton.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
				if(items != null && items.size() > 0){
					adapter.setData(items, null);
					showList();
				}else{
					showError(context.getResources().getString(R.string.no_data));
				}
			}else{
			activity.onBackPressed();
			slideOutTransition();}
			break;

		case R.id.deals_list_title_location:
			if (!loading) {
				startNearbySearch();
			}
			break;
		case R.id.deals_list_title_search:
			if (!loading) {
				toggleSearchBar();
			}
			break;
		case R.id.deals_list_search_bar_tosearch:

			//search
			final String text = searchInput.getText().toString();
			// The bar is hidden before searching, and input that is only whitespace closes the bar
			// without any request; the query is sent untrimmed.
			toggleSearchBar();
			if (text != null && text.trim().length() > 0) {
				showLoading(context.getResources().getString(R.string.search_ing));
				
				loader.searchPlaza(handler, plateId, text);
			}
			break;
		}

		// Runs after every case, so BaseView also receives each click handled here.
		super.onClick(v);
	}

	/**
	 * Hides search and location while locating. They come back through the back button in
	 * nearby mode, or when no location is found.
	 */
	private void startNearbySearch() {
		showLoading("正在查看附近的信息...");
		locationButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.INVISIBLE);
		searchBar.setVisibility(View.GONE);
		// Creates a new helper on each call; stopLocation stops only the most recent one.
		locationService = new LocationHelper(context, locationListener);
		locationService.start();

	}

	/**
	 * When the bar opens, the cursor goes to the end of any earlier text, so a new query continues
	 * it.
	 */
	private void toggleSearchBar() {
		if (searchBar.getVisibility() == View.VISIBLE) {
			searchBar.setVisibility(View.GONE);
		} else {
			searchBar.setVisibility(View.VISIBLE);
			int position = 0;
			if (searchInput.getText().toString() != null) {
				position = searchInput.getText().toString().length();
			}
			searchInput.setSelection(position);
			searchInput.requestFocus();
		}
	}

	@Override
	public void onReload() {
		super.onReload();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();

		PlazaItemBean bean = null;

		int selectedPosition = position;
		// Nearby mode: position counts rows in distance order, so it is mapped through getIndex
		// into items. ids and titles keep only type "1" items in that same order, and
		// selectedPosition becomes the clicked item's place among them. Example: shown types [1,
		// 2, 1] and a click on the third row give ids of size 2 and selectedPosition 1.
		if (nearbyItems != null) {
			bean = items.get(nearbyItems.get(position).getIndex());
			int nsize = nearbyItems.size();
			if (bean != null) {
				PlazaItemBean mBean = null;
				for (int i = 0; i < nsize; i++) {
					mBean = items.get(nearbyItems.get(i).getIndex());
					if (mBean.getType().equals("1")) {
						ids.add(mBean.getId());
						titles.add(mBean.getTitle());
						if (bean.getId().equals(mBean.getId())) {
							selectedPosition = ids.size() - 1;
						}
					}
				}
			}
		} else {
			// the list shown, which is the search results while searching
			List<PlazaItemBean> items = adapter.getItems();
			// Same filtering over the adapter's list, where p counts only type "1" items. If the
			// clicked item is not type "1", selectedPosition keeps the raw row position.
			bean = items.get(position);
			if (bean != null) {
				int p = 0;
				for (PlazaItemBean id_bean : items) {
					if (id_bean.getType().equals("1")) {
						ids.add(id_bean.getId());
						titles.add(id_bean.getTitle());
						if (bean.getId().equals(id_bean.getId())) {
							selectedPosition = p;
						}
						p++;
					}
				}
			}

		}

		if (bean != null) {
			
			// 更改已点击帖子的标题颜色
			if (!bean.getIsRead()) {
				TextView tvTitle = (TextView)view.findViewById(R.id.deals_child_list_item_title);
				tvTitle.setTextColor(context.getResources().getColor(R.color.post_title_click));
			}
			
			// 保存已点击的帖子到缓存中
			CacheBean cacheBean = new CacheBean();
			// The key matches the lookup in refreshReadState; only the presence of an entry under
			// the key matters, so the JSON body is left empty.
			cacheBean.setCid(ApiPaths.getPath("plazaListPath") + bean.getId());
			cacheBean.setJsonData("");
			cacheBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
			cacheBean.setType("read_deals");
			CacheStore.saveCache(context, cacheBean);

			// Type 2 opens a single thread, type 3 opens a board by fid, and any other type opens
			// the content pager with the type "1" ids and titles gathered above.
			final int type = Integer.valueOf(bean.getType());
			Intent intent = new Intent();

			switch (type) {
			case 2:
				intent = new Intent(context, ThreadDetailActivity.class);
				ArrayList<String> tids = new ArrayList<String>();
				ArrayList<String> titleNames = new ArrayList<String>();
				tids.add(bean.getTid());
				titleNames.add(bean.getTitle());

				intent.putStringArrayListExtra("tids", tids);
				intent.putStringArrayListExtra("titleNameList",
						titleNames);
				intent.putExtra("plateName",
						this.plateName);
				break;
			case 3:
				intent.setClass(context, PostsListActivity.class);
				intent.putExtra("fid", bean.getFid());
				intent.putExtra("title", "主推版块");
				break;
			default:
				intent.setClass(context, DealsContentActivity.class);
				intent.putStringArrayListExtra("ids", ids);
				intent.putExtra("position", selectedPosition);
				intent.putStringArrayListExtra("titles", titles);

			}
			context.startActivity(intent);
			slideInTransition();

		}
	}

	public void unregister() {
		skinManager.getSettings().removeListener(this);
		destroyed = true;
	}

	/*
	 * searchbar listeners
	 */
	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field restores the full list after a search; typing without submitting
			// changes nothing.
			String searchText = s.toString();
			if (searchText == null || searchText.length() == 0) {

				if (items != null) {
					showList();
					adapter.setData(items, null);
				}
				
				

			}
		}

	};

	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation location) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Builds one NearbyItem per entry of items, holding its index and distance from the
			// current position. Items without a latitude get Integer.MAX_VALUE, so they sort after
			// every located item.
			if (location != null) {
				double cur_lat = location.getLatitude();
				double cur_lng = location.getLongitude();

				List<NearbyItem> nearbyItems = new ArrayList<NearbyItem>();

				int size = 0;
				if (items != null) {
					size = items.size();
				}

				for (int i = 0; i < size; i++) {
					PlazaItemBean bean = items.get(i);
					NearbyItem nBean = new NearbyItem();
					nBean.setIndex(i);

					if (bean.getLat() != null && bean.getLat().length() != 0 ) {
						 nBean.setDistance(GeoUtil.distance(
								cur_lat, cur_lng,
								Float.valueOf(bean.getLat()),
								Float.valueOf(bean.getLng())));
					}else {
						nBean.setDistance(Integer.MAX_VALUE);
					}
					

					nearbyItems.add(nBean);
				}

				// 排序
				int p = nearbyItems.size();
				// Bubble sort by ascending distance. Example: distances [5, MAX, 2] at indexes 0,
				// 1, 2 end up as indexes [2, 0, 1].
				for (int i = 0; i < p - 1; i++) {
					for (int j = 0; j < (p - i) - 1; j++) {
						NearbyItem bean = nearbyItems.get(j);

						if (bean.getDistance() > nearbyItems.get(j + 1).getDistance()) {
							nearbyItems.set(j, nearbyItems.get(j + 1));
							nearbyItems.set(j + 1, bean);
						}
					}
				}

				// 发送排序后的附近信息
				final Message msg = handler.obtainMessage();
				// Sent as a message so that the list update runs inside the handler, which also
				// skips it after unregister.
				msg.what = 769;
				msg.obj = nearbyItems;
				msg.sendToTarget();
			} else {
				// No location: the loading state ends with the refresh prompt, and search and
				// location come back.
				Toast.makeText(DealsListController.this.context,
						R.string.get_location_error, Toast.LENGTH_SHORT).show();
				// Ends the loading state with the refresh prompt and shows the buttons that
				// startNearbySearch hid.
				showError(context.getResources().getString(R.string.get_location_error));
				locationButton.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
			}

		}

	};

	/**
	 * Does nothing when nearby mode was never started.
	 */
	public void stopLocation() {
		if (locationService != null) {
			locationService.stop();
		}
	}
}
