// Stand-in for the Baidu location SDK's BDLocation (not served): one fix, filled by LocationClient.
package com.baidu.location;

public class BDLocation {
	double latitude, longitude;
	String addrStr, city, poi;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	/** Nearby places as JSON: {"p":[{"name":..,"addr":..}]}. */
	public String getPoi() {
		return poi;
	}
}
