/*
 * Read-only record of nine strings. Replies, views and lastpost are strings too, so they must be
 * parsed before any arithmetic or ordering.
 */
package com.torvivex.client.bean;

public class FavsBean {
	private String attachment, favid, fid, lastpost, lastposter, replies, subject, tid, views;
	public String getAttachment() { return attachment; }
	public String getFavid() { return favid; }
	public String getFid() { return fid; }
	public String getLastpost() { return lastpost; }
	public String getLastposter() { return lastposter; }
	public String getReplies() { return replies; }
	public String getSubject() { return subject; }
	public String getTid() { return tid; }
	public String getViews() { return views; }
}
