package com.torvivex.client.bean;

public class ThreadType {
	private String typeid, title, nums;
	public String getTypeid() { return typeid; }
	public String getTitle() { return title; }
	public String getNums() { return nums; }
}
