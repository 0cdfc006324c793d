/*
 * Location picker screen that lists the user's own position and nearby places, searches places in
 * the current city, and returns the chosen address to the calling activity. attach sets up the
 * screen and starts location updates. LocationListener stores the address and city, then asks the
 * helper for nearby places, which arrive in onReceivePoi and fill the list with the user's own
 * position first. Text searches go through MKSearch, and PoiSearchListener puts their results
 * ahead of that list. Tapping a row, pressing back or pressing delete all finish through
 * finishWithResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.LocPoiBean;
import com.torvivex.client.bean.LocPoiListBean;
import com.torvivex.client.config.TorvivexApplication;

import java.util.ArrayList;
import java.util.List;

public class LocationPage extends BaseView 
	implements AdapterView.OnItemClickListener
{
	private EditText locationSearchEdit = null;
	private ListView poiListView = null;
	/**
	 * True only after the delete button is pressed; a later row tap sets it back to false. It is
	 * returned to the caller as the "delete" extra.
	 */
	private boolean deleteFlag = false;
	private LocationHelper locationHelper = null;
	/**
	 * Built from the latest location fix. showPoiList always puts it at the top of the list.
	 */
	private LocPoiBean myLocation = null;
	private List<LocPoiBean> poiList = null;
	private String city = null;
	private String address = null;
	private MKSearch search = null;
	private LocationListener locationListener = new LocationListener();
	private LocationPoiAdapter poiAdapter = null;
	
	@Override
	public void attach(Context _context){
		super.attach(_context);
		
		// The map manager lives on the application object, so it is created and initialised only
		// once and reused by later screens.
		TorvivexApplication app = (TorvivexApplication) activity.getApplication();
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(_context
					.getApplicationContext());
			app.mapManager.init("YOUR_BAIDU_MAP_KEY", new MapKeyListener(
					context.getApplicationContext()));
		}
		activity.setContentView(R.layout.location_activity);
		activity.findViewById(R.id.location_start_search).setOnClickListener(
				this);
		locationSearchEdit = (EditText) activity.findViewById(R.id.search_mylocation);

		poiListView = (ListView) activity.findViewById(R.id.mylocation_poi_list);
		TextView deleteBtn = (TextView) activity.findViewById(R.id.send);
		deleteBtn.setText(R.string.del_mylocation);
		deleteBtn.setBackgroundResource(R.drawable.btn_lbs_deleloc_selector);
		deleteBtn.setOnClickListener(this);
		locationHelper = new LocationHelper(context, locationListener);
		locationHelper.start();

		search = new MKSearch();
		search.init(app.mapManager, new PoiSearchListener());
		contentView = activity.findViewById(R.id.title_bar);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.barbut_selector);
		imageLeft.setOnClickListener(this);
		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setText(R.string.mylocation);
		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);
		onReload();
		// Keeps the loading view up until a place list or a location error sends code 4.
		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finishWithResult();
			break;

		case R.id.location_start_search:
			KeyboardUtils.hideKeyboard(context, v);
			String key = locationSearchEdit.getText().toString();
			if (!TextUtils.isEmpty(key)) {
				// The search is limited to the city taken from the last location fix. A blank
				// query sends nothing and leaves the loading view unchanged.
				search.poiSearchInCity(city, key);
				handler.sendEmptyMessage(1);
			}
			break;

		case R.id.send:
			deleteFlag = true;
			if(selectedView!=null){
				selectedView.findViewById(R.id.location_select_flag).setVisibility(View.GONE);
			}
			// Records that no location should be used, then returns with deleteFlag set and with
			// whatever address was held.
			AppPrefs.saveSetting(context, "location", "no");
			finishWithResult();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides loading, then rebuilds the list as own location followed by nearby places. A null bean
	 * or null place list leaves just the own-location row.
	 */
	public void showPoiList(LocPoiListBean locPoiListBean) {
		handler.sendEmptyMessage(4);
		poiList = new ArrayList<LocPoiBean>();
		poiList.add(myLocation);
		if (locPoiListBean != null && locPoiListBean.getP() != null) {
			poiList.addAll(locPoiListBean.getP());
		}
		poiAdapter = new LocationPoiAdapter(context, poiList);
		poiListView.setAdapter(poiAdapter);
		poiListView.setOnItemClickListener(this);
	}

	public void stopLocating() {
		if (locationHelper != null)
			locationHelper.stop();
	}
	
	/**
	 * 完成定位操作，并关闭定位页面
	 */
	private void finishWithResult() {
		// Turns null into an empty string, so the caller always receives a string extra even when
		// nothing was picked.
		if (address == null || "".equals(address)) {
			address = "";
		}

		Intent intent = new Intent();
		intent.putExtra("adress", address);
		intent.putExtra("delete", deleteFlag);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		slideOutTransition();
	}
	
	private View selectedView;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppPrefs.saveSetting(context, "location", "yes");
		LocPoiBean selectedPoi = (LocPoiBean) poiAdapter.getItem(position);
		// Java string concatenation writes a null part as the text "null", which is removed here;
		// for example, a null address with the name "Park" gives "nullPark", which becomes "Park".
		address = selectedPoi.getAddr() + selectedPoi.getName();
		if (address.contains("null")) {
			address = address.replace("null", "").trim();
		} else {
			address = address.trim();
		}
		deleteFlag = false;
		if(selectedView!=null){
			selectedView.findViewById(R.id.location_select_flag).setVisibility(View.GONE);
		}
		// Moves the check mark from the previously tapped row to this one before the screen
		// closes.
		poiAdapter.setSelectedIndex(position);
		selectedView = view;
		selectedView.findViewById(R.id.location_select_flag).setVisibility(View.VISIBLE);
		finishWithResult();
	}
	
	class PoiSearchListener extends MapSearchListener {
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

			handler.sendEmptyMessage(4);

			// Error 0 with a result counts as success. Any other outcome only shows the
			// nothing-found toast, after loading has already been hidden.
			if (error == 0 && res != null) {
				if (res.getCurrentNumPois() > 0) {
					List<LocPoiBean> poiList = new ArrayList<LocPoiBean>();
					for (int i = 0; i < res.getCurrentNumPois(); i++) {
						MKPoiInfo poi = res.getAllPoi().get(i);
						LocPoiBean poiBean = new LocPoiBean();
						poiBean.setAddr(poi.address);
						poiBean.setName(poi.name);
						poiBean.setTel(poi.phoneNum);
						poiBean.setEPoiType(poi.ePoiType);
						poiList.add(poiBean);
					}
					// The field is only set by showPoiList, so each new search places its results
					// ahead of the original own-location and nearby list, not ahead of earlier
					// search results.
					if (LocationPage.this.poiList != null) {
						poiList.addAll(LocationPage.this.poiList);
					}
					if (poiAdapter == null) {
						poiAdapter = new LocationPoiAdapter(context, poiList);
						poiListView.setAdapter(poiAdapter);
						poiListView.setOnItemClickListener(LocationPage.this);
					} else {
						poiAdapter.setPois(poiList);
					}
				}
			} else {
				showShortToast(R.string.sorry_had_found_nothing);
			}
		}
	};


	
	// 1: 显示加载, 2: 加载出错, 4: 隐藏加载
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 4:
				hideLoading();
				break;
			case 2:
				showLoadError();
				break;
			default:
				break;
			}
		}
	};

	
	
	class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no fix, or with a fix that has no address, the user gets an error toast and
			// loading is hidden. In the second case myLocation has already been replaced by an
			// empty bean.
			if (location == null) {
				Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(4);
				return;
			}
			myLocation = new LocPoiBean();
			String addr = location.getAddrStr();
			if (addr == null) {
				Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(4);
			} else {
				if (addr.contains("null")) {
					addr = addr.replace("null", "").trim();
				} else {
					addr = addr.trim();
				}
				myLocation.setAddr(addr);
				city = location.getCity();

				// Nearby places are requested only when the fix includes a city, which is also the
				// city later used by the text search.
				if (city != null && !"".equals(city)) {
					locationHelper.searchPoi();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				String poiData = poiLocation.getPoi();
				if (poiData != null) {
					// The place JSON is parsed into a list bean. showPoiList accepts a null bean
					// or a bean with a null list.
					LocPoiListBean poiDataBean = JsonUtil.fromJson(poiData, LocPoiListBean.class);
					showPoiList(poiDataBean);
				}
			}
		}
	};

}
