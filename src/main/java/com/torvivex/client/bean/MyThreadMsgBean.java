/*
 * Read-only message entry: author details, dateline, note, page and tid as strings, plus news as
 * an int.
 */
package com.torvivex.client.bean;

public class MyThreadMsgBean {
	private String author, authoravatar, authorid, dateline, note, page, tid;
	/**
	 * The only int field here; it defaults to 0 when never assigned.
	 */
	private int news;
	public String getAuthor() { return author; }
	public String getAuthoravatar() { return authoravatar; }
	public String getAuthorid() { return authorid; }
	public String getDateline() { return dateline; }
	public int getNews() { return news; }
	public String getNote() { return note; }
	public String getPage() { return page; }
	public String getTid() { return tid; }
}
