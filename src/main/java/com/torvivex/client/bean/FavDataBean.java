/*
 * One page of FavsBean items together with its PageInfo, both replaceable through setters.
 */
package com.torvivex.client.bean;

import java.util.List;

public class FavDataBean {
	private List<FavsBean> data;
	private PageInfo pageInfo;
	public List<FavsBean> getData() { return data; }
	public void setData(List<FavsBean> data) { this.data = data; }
	public PageInfo getPageInfo() { return pageInfo; }
	public void setPageInfo(PageInfo pageInfo) { this.pageInfo = pageInfo; }
}
