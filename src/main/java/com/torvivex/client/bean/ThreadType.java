package com.torvivex.client.bean;

import com.google.gson.Gson;

public class ThreadType {
	private String typeid, title, nums;
	public String getTypeid() { return typeid; }
	public String getTitle() { return title; }
	public String getNums() { return nums; }
	// the list screens pass thread types on as this text, read back as JSON
	public String toString() { return new Gson().toJson(this); }
}
