/*
 * Holds a list of PicFileDetailBean entries. toString turns it into JSON through Gson, omitting
 * null fields by default.
 */
package com.torvivex.client.bean;

import com.google.gson.Gson;
import java.util.List;

public class PicFileBean {
	private List<PicFileDetailBean> picFileList;
	public List<PicFileDetailBean> getPicFileList() { return picFileList; }
	public void setPicFileList(List<PicFileDetailBean> picFileList) { this.picFileList = picFileList; }
	public String toString() { return new Gson().toJson(this); }
}
