// Stand-in for the Baidu map SDK's MapController (not served): moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setZoom(int zoom) {
		view.zoom = zoom;
		view.invalidate();
	}

	public void setCenter(GeoPoint point) {
		view.centerLatE6 = point.getLatitudeE6();
		view.centerLonE6 = point.getLongitudeE6();
		view.invalidate();
	}
}
