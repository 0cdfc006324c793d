package com.torvivex.client.bean;

import java.util.List;

public class SquarePicListBean {
	private List<Lv2GvItemBean> data;
	private String nowPage, totalPage;
	public List<Lv2GvItemBean> getData() { return data; }
	public String getNowPage() { return nowPage; }
	public void setNowPage(String nowPage) { this.nowPage = nowPage; }
	public String getTotalPage() { return totalPage; }
	public void setTotalPage(String totalPage) { this.totalPage = totalPage; }
}
