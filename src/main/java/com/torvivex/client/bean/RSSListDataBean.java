/*
 * Wraps a list of RSSListBean items, returned as-is by getData.
 */
package com.torvivex.client.bean;

import java.util.List;

public class RSSListDataBean {
	private List<RSSListBean> data;
	public List<RSSListBean> getData() { return data; }
}
