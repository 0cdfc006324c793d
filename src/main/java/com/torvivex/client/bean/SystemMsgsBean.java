package com.torvivex.client.bean;

import java.util.List;

public class SystemMsgsBean {
	private List<SystemMsgBean> systemMsgsBean;
	private String nowPage, totalPage;
	public List<SystemMsgBean> getSystemMsgsBean() { return systemMsgsBean; }
	public void setMyThreadsMsgsBean(List<SystemMsgBean> systemMsgsBean) { this.systemMsgsBean = systemMsgsBean; }
	public String getNowPage() { return nowPage; }
	public void setNowPage(String nowPage) { this.nowPage = nowPage; }
	public void setTotalPage(String totalPage) { this.totalPage = totalPage; }
}
