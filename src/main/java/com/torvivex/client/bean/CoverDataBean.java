/*
 * Wraps a status string and a list of CoverBean. toString emits the whole object as JSON through
 * Gson.
 */
package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

public class CoverDataBean {
	private String status;
	private List<CoverBean> data;
	public String getStatus() { return status; }
	public List<CoverBean> getData() { return data; }
	public String toString() { return new Gson().toJson(this); }
}
