/*
 * Serializable holder of a PostDetailTypeBean list. Serializing succeeds only if the runtime list
 * class is also Serializable, such as ArrayList.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

public class ImgListBean implements Serializable {
	private List<PostDetailTypeBean> imgList;
	public List<PostDetailTypeBean> getImgList() { return imgList; }
	public void setImgList(List<PostDetailTypeBean> imgList) { this.imgList = imgList; }
}
