/*
 * Read-only item of five strings: id, title, image URL and the digg and bury counts, which are
 * strings, not numbers.
 */
package com.torvivex.client.bean;

public class Lv2GvItemBean {
	private String id, title, imgUrl, digg, bury;
	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getImgUrl() { return imgUrl; }
	public String getDigg() { return digg; }
	public String getBury() { return bury; }
}
