package com.torvivex.client.bean;

import java.util.HashMap;

public class SquareImgDetailBean {
	private int itemType;
	private String title, content, imgUrl, time, digg, bury;
	private HashMap<String,Object> map;
	public int getItemType() { return itemType; }
	public void setItemType(int itemType) { this.itemType = itemType; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public void setDigg(String digg) { this.digg = digg; }
	public void setBury(String bury) { this.bury = bury; }
	public HashMap<String,Object> getMap() { return map; }
	public void setMap(HashMap<String,Object> map) { this.map = map; }
}
