package com.torvivex.client.bean;

import com.google.gson.Gson;

public class TailDataBean {
	private TailBean data;
	public TailBean getData() { return data; }
	public String toString() { return new Gson().toJson(this); }
}
