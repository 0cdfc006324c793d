package com.torvivex.client.bean;

import java.util.List;

public class StartDataBean {
	private List<StartDetailBean> data;
	public List<StartDetailBean> getData() { return data; }
}
