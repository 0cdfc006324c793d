// Stand-in for the Baidu map SDK's MKGeneralListener (not served): told whether the key was accepted (0 = yes).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetPermissionState(int error);
}
