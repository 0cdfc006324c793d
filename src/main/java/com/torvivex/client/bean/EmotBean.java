/*
 * Read-only pair of strings, imgurl and qdxq, exposed through getters only.
 */
package com.torvivex.client.bean;

public class EmotBean {
	private String imgurl, qdxq;
	public String getImgurl() { return imgurl; }
	public String getQdxq() { return qdxq; }
}
