// Stand-in for the Baidu map SDK's MKSearchListener (not served).
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int error);
}
