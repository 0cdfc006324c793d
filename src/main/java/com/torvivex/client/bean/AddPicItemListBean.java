/*
 * Keys AddPicItemBean entries by string in a HashMap, which is itself Serializable, so the bean
 * serializes when its entries do.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.HashMap;

public class AddPicItemListBean implements Serializable {
	private HashMap<String,AddPicItemBean> picsHashMap;
	public HashMap<String,AddPicItemBean> getPicsHashMap() { return picsHashMap; }
	/**
	 * Keeps the map reference, so later edits by the caller show through getPicsHashMap.
	 */
	public void setPicsHashMap(HashMap<String,AddPicItemBean> picsHashMap) { this.picsHashMap = picsHashMap; }
}
