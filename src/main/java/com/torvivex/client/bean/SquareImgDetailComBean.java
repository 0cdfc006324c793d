package com.torvivex.client.bean;

public class SquareImgDetailComBean {
	private String userName, userAvatar, commentTime, commentContent;
	public String getUserName() { return userName; }
	public String getUserAvatar() { return userAvatar; }
	public String getCommentTime() { return commentTime; }
	public String getCommentContent() { return commentContent; }
}
