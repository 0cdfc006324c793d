/*
 * Wraps a list of AdBean items and an isscroll flag kept as a string.
 */
package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

public class AdListBean {
	private List<AdBean> data;
	private String isscroll;
	public List<AdBean> getData() { return data; }
	public void setData(List<AdBean> data) { this.data = data; }
	public String getIsscroll() { return isscroll; }
	/**
	 * Serializes this object to JSON with Gson, which by default leaves null fields out of the
	 * output.
	 */
	public String toString() { return new Gson().toJson(this); }
}
