/*
 * Read-only message of five strings: pushType, remark, tid, title and url.
 */
package com.torvivex.client.bean;

public class PushBean {
	private String pushType, remark, tid, title, url;
	public String getPushType() { return pushType; }
	public String getRemark() { return remark; }
	public String getTid() { return tid; }
	public String getTitle() { return title; }
	public String getUrl() { return url; }
}
