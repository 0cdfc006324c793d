/*
 * List item of four read-only strings plus an isRead flag, which defaults to false and is the only
 * settable field.
 */
package com.torvivex.client.bean;

public class RSSListBean {
	private String id, title, publishtime, imgurl;
	private boolean isRead;
	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getPublishtime() { return publishtime; }
	public String getImgurl() { return imgurl; }
	public boolean getIsRead() { return isRead; }
	public void setIsRead(boolean isRead) { this.isRead = isRead; }
}
