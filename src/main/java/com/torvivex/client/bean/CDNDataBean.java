/*
 * Two-level wrapper: getData().getCdn() yields the cdn string, and throws NullPointerException if
 * data is null.
 */
package com.torvivex.client.bean;

public class CDNDataBean {
	private DataBean data;
	public DataBean getData() { return data; }
	public static class DataBean {
		private String cdn;
		public String getCdn() { return cdn; }
	}
}
