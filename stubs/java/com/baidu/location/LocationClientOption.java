// Stand-in for the Baidu location SDK's LocationClientOption (not served): the fixed test position needs no options.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setPoiNumber(int number) {
	}
}
