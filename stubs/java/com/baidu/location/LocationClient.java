// Stand-in for the Baidu location SDK's LocationClient (not served): a device with a fixed test position, reported on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final double LAT = 39.9087, LNG = 116.3975;
	private static final String CITY = "北京市", ADDR = "北京市东城区东长安街";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored here and every report gives the same fixed position, whereas the Baidu
	 * SDK applies the options it is given.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		report(false);
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public void requestPoi() {
		report(true);
	}

	private void report(final boolean poi) {
		if (!started) {
			return;
		}
		final BDLocation loc = new BDLocation();
		loc.latitude = LAT;
		loc.longitude = LNG;
		loc.city = CITY;
		loc.addrStr = ADDR;
		if (poi) {
			// places near the fixed position
			try {
				JSONArray p = new JSONArray();
				for (String name : new String[] {"天安门广场", "国家博物馆"}) {
					p.put(new JSONObject().put("name", name).put("addr", ADDR));
				}
				loc.poi = new JSONObject().put("p", p).toString();
			} catch (Exception e) {
			}
		}
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					if (poi) {
						l.onReceivePoi(loc);
					} else {
						l.onReceiveLocation(loc);
					}
				}
			}
		});
	}
}
