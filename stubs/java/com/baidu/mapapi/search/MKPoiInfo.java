// Stand-in for the Baidu map SDK's MKPoiInfo (not served): one place found by MKSearch.
package com.baidu.mapapi.search;

public class MKPoiInfo {
	public String name, address, phoneNum;
	public int ePoiType;
}
