/*
 * A titled group of HomeChildren entries, plus a urls string that has a getter only.
 */
package com.torvivex.client.bean;

import java.util.List;

public class HomeListBean {
	private String title, urls;
	/**
	 * Stored by reference, so editing the list returned by getChildrens changes this bean.
	 */
	private List<HomeChildren> childrens;
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUrls() { return urls; }
	public List<HomeChildren> getChildrens() { return childrens; }
	public void setChildrens(List<HomeChildren> childrens) { this.childrens = childrens; }
}
