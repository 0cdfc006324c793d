/*
 * Wraps a list of LocPoiBean entries held under the field name p.
 */
package com.torvivex.client.bean;

import java.util.List;

public class LocPoiListBean {
	private List<LocPoiBean> p;
	public List<LocPoiBean> getP() { return p; }
}
