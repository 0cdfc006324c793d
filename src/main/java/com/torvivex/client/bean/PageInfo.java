/*
 * Paging state kept as three strings, nowPage, totalPage and nextPage. Compare pages only after
 * Integer.parseInt, since as text "10" sorts before "3".
 */
package com.torvivex.client.bean;

public class PageInfo {
	private String nowPage, totalPage, nextPage;
	public String getNowPage() { return nowPage; }
	public void setNowPage(String nowPage) { this.nowPage = nowPage; }
	public String getTotalPage() { return totalPage; }
	public void setTotalPage(String totalPage) { this.totalPage = totalPage; }
	public String getNextPage() { return nextPage; }
	public void setNextPage(String nextPage) { this.nextPage = nextPage; }
}
