/*
 * Builds a Baidu MapView for an activity, centred on and marking the given point, then adds a mark
 * for each location fix. The host must call init first, because every other method uses mapView.
 * After that it forwards its lifecycle through resumeMap, pauseMap, saveState and restoreState,
 * and calls stopLocation at the end to stop location updates and destroy the map.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.config.TorvivexApplication;

/**
 * Map of MapActivity: centred on the given point and marking it, and my own position once it is
 * known.
 */
public class LocalMapActivity implements BDLocationListener {
	private MapView mapView;
	private ItemizedOverlay<OverlayItem> marks;
	private LocationHelper locationHelper;

	public void init(Activity activity, GeoPoint point) {
		// the map manager must exist before a MapView is made; LocationPage shares it
		TorvivexApplication app = (TorvivexApplication) activity.getApplication();
		// The manager is made once per application and reused by every later init.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(activity.getApplicationContext());
			app.mapManager.init("YOUR_BAIDU_MAP_KEY", new MapKeyListener(activity.getApplicationContext()));
		}
		mapView = new MapView(activity);
		activity.setContentView(mapView);
		mapView.getController().setZoom(16);
		mapView.getController().setCenter(point);
		marks = new ItemizedOverlay<OverlayItem>(activity.getResources().getDrawable(android.R.drawable.ic_menu_mylocation), mapView);
		marks.addItem(new OverlayItem(point, "", ""));
		mapView.getOverlays().add(marks);
		mapView.refresh();
		// This object is the listener, so each fix arrives in onReceiveLocation once start runs.
		locationHelper = new LocationHelper(activity, this);
		locationHelper.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Degrees become integer microdegrees by multiplying by 1E6 and truncating; for
			// example, 39.915 becomes 39915000. Each fix adds another item and none are removed,
			// so marks pile up.
			marks.addItem(new OverlayItem(new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)), location.getAddrStr(), ""));
			// The overlay change is drawn only after refresh.
			mapView.refresh();
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	public void stopLocation() {
		// Location stops before the map is destroyed, since a late fix would call refresh on
		// mapView.
		locationHelper.stop();
		mapView.destroy();
	}

	public void resumeMap() {
		mapView.onResume();
	}

	public void pauseMap() {
		mapView.onPause();
	}

	public void restoreState(Bundle state) {
		mapView.onRestoreInstanceState(state);
	}

	public void saveState(Bundle state) {
		mapView.onSaveInstanceState(state);
	}
}
