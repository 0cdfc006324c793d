/*
 * One page of PostsBean items with a nowPage string and a PageInfo. Only pageInfo can be replaced
 * through a setter.
 */
package com.torvivex.client.bean;

import java.util.List;

public class MyThreadDataBean {
	private List<PostsBean> data;
	private String nowPage;
	private PageInfo pageInfo;
	public List<PostsBean> getData() { return data; }
	public String getNowPage() { return nowPage; }
	public PageInfo getPageInfo() { return pageInfo; }
	public void setPageInfo(PageInfo pageInfo) { this.pageInfo = pageInfo; }
}
