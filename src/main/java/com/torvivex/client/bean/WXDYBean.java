package com.torvivex.client.bean;

import java.util.List;

public class WXDYBean {
	private List<WeiXinDyItem> childs;
	public List<WeiXinDyItem> getChilds() { return childs; }
	public void setChilds(List<WeiXinDyItem> childs) { this.childs = childs; }
}
