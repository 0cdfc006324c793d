package com.torvivex.client.bean;

public class SystemMsgBean {
	private String id, author, authoravatar, dateline, message;
	private int status;
	public String getId() { return id; }
	public String getAuthor() { return author; }
	public String getAuthoravatar() { return authoravatar; }
	public String getDateline() { return dateline; }
	public String getMessage() { return message; }
	public int getStatus() { return status; }
}
