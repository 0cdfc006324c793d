package com.torvivex.client.bean;

public class UploadPicResponseDataBean {
	private String imgUrl;
	public String getImgUrl() { return imgUrl; }
}
