/*
 * Wraps a list of PlazaItemBean entries, replaceable through setData.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PlazaListBean {
	private List<PlazaItemBean> data;
	public List<PlazaItemBean> getData() { return data; }
	public void setData(List<PlazaItemBean> data) { this.data = data; }
}
