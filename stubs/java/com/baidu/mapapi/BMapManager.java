// Stand-in for the Baidu map SDK's BMapManager (not served): a map service, not rebuilt; it accepts any key.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, final MKGeneralListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetPermissionState(0);
			}
		});
		return true;
	}
}
