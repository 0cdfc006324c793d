/*
 * Describes one page of post detail. It holds ThreadDetailBean entries, an ImgListBean of images,
 * navigation strings, a PageInfo and a title, which can only be read.
 */
package com.torvivex.client.bean;

import java.util.ArrayList;
import java.util.List;

public class PostDetialListBean {
	private ArrayList<ThreadDetailBean> forummsginfo;
	private ImgListBean imgList;
	private List<String> navigation;
	private PageInfo pageinfo;
	private String title;
	public ArrayList<ThreadDetailBean> getForummsginfo() { return forummsginfo; }
	/**
	 * Casts the argument to ArrayList, so any other List, such as one from Arrays.asList, throws
	 * ClassCastException. null passes the cast and is stored as null.
	 */
	public void setForummsginfo(List<ThreadDetailBean> forummsginfo) { this.forummsginfo = (ArrayList<ThreadDetailBean>) forummsginfo; }
	public ImgListBean getImgList() { return imgList; }
	public void setImgList(ImgListBean imgList) { this.imgList = imgList; }
	public List<String> getNavigation() { return navigation; }
	public void setNavigation(List<String> navigation) { this.navigation = navigation; }
	public PageInfo getPageinfo() { return pageinfo; }
	public void setPageinfo(PageInfo pageinfo) { this.pageinfo = pageinfo; }
	public String getTitle() { return title; }
}
