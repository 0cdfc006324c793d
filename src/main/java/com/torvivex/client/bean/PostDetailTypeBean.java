/*
 * One piece of a post: a msg string with int msgType and imgType, both 0 until set. imgType has a
 * setter only.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

public class PostDetailTypeBean implements Serializable {
	private String msg;
	private int msgType, imgType;
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public int getMsgType() { return msgType; }
	public void setMsgType(int msgType) { this.msgType = msgType; }
	public void setImgType(int imgType) { this.imgType = imgType; }
}
