package com.torvivex.client.bean;

public class TailBean {
	private String adname, adurl;
	public String getAdname() { return adname; }
	public String getAdurl() { return adurl; }
}
