package com.torvivex.client.bean;

import java.util.List;

public class UploadPicResponseBean {
	private List<UploadPicResponseDataBean> data;
	public List<UploadPicResponseDataBean> getData() { return data; }
}
