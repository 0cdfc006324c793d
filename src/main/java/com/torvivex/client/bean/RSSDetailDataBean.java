/*
 * Wraps one RSSDetailBean, and getData returns null when none is present.
 */
package com.torvivex.client.bean;

public class RSSDetailDataBean {
	private RSSDetailBean data;
	public RSSDetailBean getData() { return data; }
}
