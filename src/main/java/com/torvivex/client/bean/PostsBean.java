/*
 * Read-only list item of fourteen strings, where type is the only field with a setter and no
 * getter. toString renders it as JSON through Gson.
 */
package com.torvivex.client.bean;

import com.google.gson.Gson;

public class PostsBean {
	/**
	 * Counts such as replies and views, and times such as dateline and lastpost, are strings.
	 * Sorting them as text puts "10" before "9".
	 */
	private String tid, subject, forumName, lastpost, lastposter, dateline, replies, views, attachment, attachmenturl, displayOrder, act_time, expiration, type;
	public String getTid() { return tid; }
	public String getSubject() { return subject; }
	public String getForumName() { return forumName; }
	public String getLastpost() { return lastpost; }
	public String getLastposter() { return lastposter; }
	public String getDateline() { return dateline; }
	public String getReplies() { return replies; }
	public String getViews() { return views; }
	public String getAttachment() { return attachment; }
	public String getAttachmenturl() { return attachmenturl; }
	public String getDisplayOrder() { return displayOrder; }
	public String getAct_time() { return act_time; }
	public String getExpiration() { return expiration; }
	public void setType(String type) { this.type = type; }
	/**
	 * Gson reads fields directly, so every non-null field is written, including type even though
	 * it has no getter.
	 */
	public String toString() { return new Gson().toJson(this); }
}
