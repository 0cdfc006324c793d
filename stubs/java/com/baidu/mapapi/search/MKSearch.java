// Stand-in for the Baidu map SDK's MKSearch (not served): a POI search that answers from its input, on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	public static final int TYPE_POI_LIST = 11;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Finds the place named key in city; error 100 (no result) without a city or key. */
	public int poiSearchInCity(String city, String key) {
		final MKPoiResult res = new MKPoiResult();
		final boolean found = !TextUtils.isEmpty(city) && !TextUtils.isEmpty(key);
		if (found) {
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = key;
			poi.address = city + key;
			res.pois.add(poi);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(found ? res : null, TYPE_POI_LIST, found ? 0 : 100);
			}
		});
		return 0;
	}
}
