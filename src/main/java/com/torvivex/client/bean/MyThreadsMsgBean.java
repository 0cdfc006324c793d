/*
 * Holds a list of MyThreadMsgBean entries with nowPage and totalPage strings. nowPage can only be
 * read and totalPage can only be set.
 */
package com.torvivex.client.bean;

import java.util.List;

public class MyThreadsMsgBean {
	private List<MyThreadMsgBean> myThreadsMsgBean;
	private String nowPage, totalPage;
	public List<MyThreadMsgBean> getMyThreadsMsgBean() { return myThreadsMsgBean; }
	public void setMyThreadsMsgBean(List<MyThreadMsgBean> myThreadsMsgBean) { this.myThreadsMsgBean = myThreadsMsgBean; }
	public String getNowPage() { return nowPage; }
	public void setTotalPage(String totalPage) { this.totalPage = totalPage; }
}
