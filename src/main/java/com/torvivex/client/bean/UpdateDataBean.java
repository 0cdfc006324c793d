package com.torvivex.client.bean;

public class UpdateDataBean {
	private UpdateBean data;
	public UpdateBean getData() { return data; }
}
