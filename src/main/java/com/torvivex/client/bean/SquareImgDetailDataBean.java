package com.torvivex.client.bean;

public class SquareImgDetailDataBean {
	private SquareImgDetailListBean data;
	public SquareImgDetailListBean getData() { return data; }
}
