/*
 * Describes one child entry in a home list. It holds string ids, a title, image URL, path, type
 * fields and a today's-post count, plus an int node and a hasChild flag. Every field but fup and
 * urls can be read, and every field but urls can be set.
 */
package com.torvivex.client.bean;

public class HomeChildren {
	/**
	 * todayposts is a string rather than a number, so totals or comparisons need parsing first.
	 */
	private String fid, fup, imgurl, path, title, todayposts, type, typeid, urls;
	/**
	 * Defaults to false, so an entry counts as childless until setHasChild(true) is called.
	 */
	private boolean hasChild;
	/**
	 * Defaults to 0 until setNode is called.
	 */
	private int node;
	public String getFid() { return fid; }
	public void setFid(String fid) { this.fid = fid; }
	public void setFup(String fup) { this.fup = fup; }
	public boolean isHasChild() { return hasChild; }
	public void setHasChild(boolean hasChild) { this.hasChild = hasChild; }
	public String getImgurl() { return imgurl; }
	public void setImgurl(String imgurl) { this.imgurl = imgurl; }
	public int getNode() { return node; }
	public void setNode(int node) { this.node = node; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTodayposts() { return todayposts; }
	public void setTodayposts(String todayposts) { this.todayposts = todayposts; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getTypeid() { return typeid; }
	public void setTypeid(String typeid) { this.typeid = typeid; }
	public String getUrls() { return urls; }
}
