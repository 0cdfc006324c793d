/*
 * Runs a location screen. attach sets the layout, wires the title bar and loading widgets, and
 * starts a LocationHelper that reports to LocationReceiver. On each fix the receiver either stores
 * the address in currentLocation or toasts an error when the fix or its address is null. attach
 * starts the helper, and stopLocation stops it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.LocPoiBean;

import java.util.List;

public class NearbyLocationActivity extends BaseView implements
		AdapterView.OnItemClickListener {

	private ListView listView = null;
	private LocationHelper locator = null;
	private LocPoiBean currentLocation = null; // 当前位置信息
	private List<LocPoiBean> poiList = null;
	private LocationReceiver locationListener = new LocationReceiver();
	private LocationPoiAdapter adapter = null;

	/**
	 * Only onReceiveLocation does work. Each successful fix replaces currentLocation with a new
	 * bean holding just the address string.
	 */
	class LocationReceiver implements BDLocationListener { // 监听接口

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}

		@Override
		public void onReceiveLocation(BDLocation bdLocation) { // 保存定位地址

			if (bdLocation == null) {
				Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				return;
			}

			String addr = bdLocation.getAddrStr(); // 获取返回的结果
			if (addr == null) {
				Toast.makeText(context, R.string.get_location_error, Toast.LENGTH_SHORT).show();
				return;
			}
			currentLocation = new LocPoiBean();
			currentLocation.setAddr(addr);
		}

	}

	/**
	 * Maps codes 1, 2 and 4 to the inherited loading, error and hide-loading helpers; other codes
	 * are ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				showLoading();
				break;
			case 2:
				showLoadError();
				break;
			case 4:
				hideLoading();
				break;
			}
		};
	};


	@Override
	public void attach(Context context) {
		super.attach( context);
		activity.setContentView(R.layout.nearby_ml_activity);
		listView = (ListView) activity.findViewById(R.id.nearby_cl_list);
		// The helper gets locationListener at construction, so fixes reported after start() reach
		// LocationReceiver.
		locator = new LocationHelper(this.context, locationListener);
		locator.start();
		contentView = (activity.findViewById(R.id.title_bar));
		imageLeft = ((ImageView) activity.findViewById(R.id.btn_left));
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setBackgroundResource(R.drawable.barbut_selector);
		imageLeft.setOnClickListener(this);
		titleView = ((TextView) activity.findViewById(R.id.title_text));
		titleView.setText(R.string.mylocation);
		loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
		progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
		loadingText = (TextView) activity.findViewById(R.id.load_tv);
		loadingLayout.setOnClickListener(this);
		onReload();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * The null check allows this to be called before attach has created the helper.
	 */
	public void stopLocation() {
		if (locator != null) {
			locator.stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the bean at the tapped list position and toasts its address.
		LocPoiBean poi = (LocPoiBean) adapter.getItem(position);
		showShortToast(poi.getAddr());
	}
}
