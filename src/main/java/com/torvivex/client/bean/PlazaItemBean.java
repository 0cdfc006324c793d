/*
 * Read-only list item of eleven strings plus an isRead flag, which is the only field with a
 * setter.
 */
package com.torvivex.client.bean;

public class PlazaItemBean {
	/**
	 * views, lat and lng are strings and need parsing before numeric use.
	 */
	private String id, tid, fid, type, title, addr, image, imageUrl, views, lat, lng;
	/**
	 * Defaults to false until setIsRead(true) is called.
	 */
	private boolean isRead;
	public String getId() { return id; }
	public String getTid() { return tid; }
	public String getFid() { return fid; }
	public String getType() { return type; }
	public String getTitle() { return title; }
	public String getAddr() { return addr; }
	public String getImage() { return image; }
	public String getImageUrl() { return imageUrl; }
	public String getViews() { return views; }
	public String getLat() { return lat; }
	public String getLng() { return lng; }
	public boolean getIsRead() { return isRead; }
	public void setIsRead(boolean isRead) { this.isRead = isRead; }
}
