package com.torvivex.client.bean;

import java.util.List;

public class SquareImgDetailListBean {
	private String title, content, imgUrl, sourceFrom, digg, bury;
	private List<SquareImgDetailComBean> commentList;
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getImgUrl() { return imgUrl; }
	public String getSourceFrom() { return sourceFrom; }
	public String getDigg() { return digg; }
	public String getBury() { return bury; }
	public List<SquareImgDetailComBean> getCommentList() { return commentList; }
}
